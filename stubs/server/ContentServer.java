/*
 * Stand-in for the app's content server (a plain file server that cannot be had here). Serves a data
 * folder on this machine: /data/<path> is <dataDir>/<path>, /banner/<path> is <dataDir>/banner/<path>.
 * GET and HEAD, Content-Length always set, 404 for what is not there. A requested .zip or .dat whose
 * name, less its extension, is a folder is zipped from that folder; images_<W>x<H>.zip is zipped
 * from the folder "images", whatever the size. Not part of the app.
 *
 * Run: java stubs/server/ContentServer.java <port> <dataDir>   (stop with Ctrl-C)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " at http://localhost:" + server.getAddress().getPort() + "/data/");
    }

    /** Starts serving dataDir on the loopback port (0: a free one); stop() the server when done. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, dataDir.toPath()));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/data/") || path.startsWith("/banner/")) {
            Path file = dataDir.resolve(path.startsWith("/data/") ? path.substring(6) : path.substring(1)).normalize();
            if (file.startsWith(dataDir.normalize())) {
                body = read(file);
            }
        }
        int code = body == null ? 404 : 200;
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        }
        String name = file.getFileName().toString();
        if (!name.endsWith(".zip") && !name.endsWith(".dat")) {
            return null;
        }
        String folder = name.substring(0, name.length() - 4).replaceFirst("^images_\\d+x\\d+$", "images");
        Path dir = file.resolveSibling(folder);
        return Files.isDirectory(dir) ? zip(dir) : null;
    }

    private static byte[] zip(Path link) throws IOException {
        Path dir = link.toRealPath();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}

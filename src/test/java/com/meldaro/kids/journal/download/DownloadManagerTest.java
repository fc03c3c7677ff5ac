/*
 * Robolectric tests of DownloadManager against the server field inherited from ServerTest. start()
 * queues downloads from a plain activity and attaches one listener per id, which records "<id>
 * done" or "<id> <error>" in events. Each test therefore reads the order of outcomes from one list
 * after run() has carried out the queued jobs. Tests that stop or replace the server change where
 * the downloads are sent.
 */
package com.meldaro.kids.journal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the downloads rest on: one at a time in order, cancel, and what each failure does. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends ServerTest {
    private final DownloadManager manager = DownloadManager.getInstance();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Outcomes in the order the listeners hear them.
     */
    private final List<String> events = new ArrayList<>();

    private void start(final String... ids) {
        for (final String id : ids) {
            // true means the download was queued. The listener is attached right after, before
            // run(), so it hears every outcome.
            assertTrue(manager.startDownload(activity, id));
            manager.addListener(new DownloadTask.DownloadListenerAdapter() {
                public void onComplete() { events.add(id + " done"); }
                public void onError(String error) { events.add(id + " " + error); }
            }, id);
        }
    }

    private static boolean downloaded(String id) {
        return new File(CatalogFiles.buildPath("idata.dat", id)).exists();
    }

    @Test
    public void downloadsRunOneAtATimeInOrderAndACancelledOneIsDropped() {
        start("0001", "0002", "0004");
        // Starting an id that is already queued returns false and adds nothing.
        assertFalse(manager.startDownload(activity, "0002"));
        // Three downloads are queued, but only one job has been handed on. The next is handed on
        // only when the previous one finishes.
        assertEquals(1, jobs.size());

        // Cancelling a download that is queued but not running makes its listener report
        // "interrupted" when its turn comes, and leaves no folder.
        manager.cancelDownload("0002");
        run();

        assertEquals(Arrays.asList("0001 done", "0002 interrupted", "0004 done"), events);
        assertTrue(downloaded("0001") && downloaded("0004"));
        assertFalse(new File(CatalogFiles.buildPath(null, "0002")).exists());
        assertFalse(manager.hasActiveDownloads());
    }

    @Test
    public void aListenerAddedToAllHearsEveryDownload() {
        start("0001", "0002");
        manager.addListenerToAll(new DownloadTask.DownloadListenerAdapter() {
            public void onComplete() { events.add("heard"); }
        });
        run();

        // A listener added to all downloads after they were queued still hears each one, after
        // that download's own listener.
        assertEquals(Arrays.asList("0001 done", "heard", "0002 done", "heard"), events);
    }

    @Test
    public void aCatalogDownloadLeavesTheJournalQueueAlone() {
        start("0001", "0002");
        manager.downloadCatalog(activity, new DownloadTask.DownloadListenerAdapter() {
            // The catalog download completes between 0001 and 0002 without cancelling the queued
            // 0002.
            public void onComplete() { events.add("catalog done, 0002 still downloading: " + manager.isDownloading("0002")); }
        });
        run();

        assertEquals(Arrays.asList("0001 done", "catalog done, 0002 still downloading: true", "0002 done"), events);
        assertTrue(downloaded("0002"));
    }

    @Test
    public void cancelAllDropsTheQueueSoTheNextDownloadRunsAlone() {
        start("0001", "0002");
        // Nothing has run yet, so neither 0001 nor 0002 reports anything; only 0004, started
        // afterwards, runs.
        manager.cancelAll();
        start("0004");
        run();

        assertEquals(Arrays.asList("0004 done"), events);
        assertFalse(manager.hasActiveDownloads());
    }

    @Test
    public void aServerThatSendsNoLengthGivesNoProgressFigure() throws Exception {
        // Port 0 picks a free port. sendResponseHeaders(200, 0) makes the response chunked, so it
        // carries no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        chunked.start();
        // Points the downloads at this chunked server instead of the usual one.
        ServerUrls.setDataUrl("http://localhost:" + chunked.getAddress().getPort() + "/data/");
        start("0001");
        manager.addListener(new DownloadTask.DownloadListenerAdapter() {
            // With no length, the only status reported is "starting_download", with no percentage.
            // The sets ignore order and repeats.
            public void onProgress(String status) { events.add(status); }
        }, "0001");
        run();
        // Stopped before the assertion, so a failing assertion still frees the port.
        chunked.stop(0);

        assertEquals(new HashSet<>(Arrays.asList("starting_download", "0001 done")), new HashSet<>(events));
    }

    @Test
    public void serverDownFailsTheWholeQueue() {
        server.stop(0);
        start("0001", "0002");
        run();

        // Each queued download reports the refused connection itself. Sets are compared because
        // the order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("0001 Connection refused", "0002 Connection refused")), new HashSet<>(events));
        assertFalse(manager.hasActiveDownloads());
    }

    @Test
    public void aFileMissingOnTheServerIsSkipped() {
        // The server has no files for 0009. The download still reports done, and nothing is
        // written.
        start("0009");
        run();

        assertEquals(Arrays.asList("0009 done"), events);
        assertFalse(new File(CatalogFiles.buildPath("journal.xml", "0009")).exists());
    }

    @Test
    public void noConnectionStartsNothingAndSaysSo() {
        // No active network from here on.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // With no connection, the download is refused at once and an alert says why.
        assertFalse(manager.startDownload(activity, "0001"));
        assertFalse(manager.hasActiveDownloads());
        assertEquals("No Internet connection. Please connect and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

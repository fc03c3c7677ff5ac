/*
 * Background downloader for catalog and content files from the data server. doInBackground first
 * sums the content lengths of all requested items into totalBytes, so the percentage covers the
 * whole batch. In size-only mode it stops there. Otherwise it clears the folder's cache entry and
 * downloads each item in order, stopping at the first error. Status strings go to every registered
 * DownloadListener through publishProgress. The final result, blank for success or an error
 * message, becomes onComplete or onError on the UI thread. Listeners must be added before execute
 * for onStart to reach them.
 */
package com.meldaro.kids.journal.download;

import android.os.AsyncTask;

import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.JournalFiles;
import com.meldaro.kids.journal.util.Logger;
import com.meldaro.kids.journal.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<DownloadTask.DownloadItem, String, String> {
    /**
     * Sum of the reported content lengths. An item whose size request fails adds nothing, so the
     * total can be lower than the bytes actually downloaded.
     */
    public long totalBytes;
    private long downloadedBytes;
    /**
     * Either "starting_download", a percentage such as "25%", or "completed"; this is the value
     * passed to onProgress.
     */
    private String status;

    private final String folder;
    private final boolean sizeOnly;
    /**
     * Volatile because cancel() sets it on one thread while the copy loop in doInBackground reads
     * it.
     */
    private volatile boolean cancelled;

    private final List<DownloadListener> listeners;

    public DownloadTask(String folder, boolean sizeOnly) {
        totalBytes = 0;
        downloadedBytes = 0;
        status = "starting_download";
        cancelled = false;

        listeners = new ArrayList<DownloadListener>();

        this.folder = folder;
        this.sizeOnly = sizeOnly;
    }

    /**
     * Opens a connection only to read its content length. URL and I/O failures are printed and
     * ignored, so sizing never stops the download.
     */
    private void fetchSize(DownloadItem item) {
        try {
            String fileURL = item.buildUrl(folder);
            URL url = new URL(fileURL);
            URLConnection connection = url.openConnection();
            connection.connect();

            // An unknown length (-1) adds nothing.
            totalBytes += Math.max(0, connection.getContentLength());
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on success, "interrupted" when cancelled, or the exception message on failure.
     * A FileNotFoundException also yields null, so doInBackground carries on to the next item.
     */
    private String downloadFile(DownloadItem item){
        InputStream input = null;
        FileOutputStream output = null;
        try {
            String fileURL = item.buildUrl(folder);
            Logger.logMessage("Downloading: " + fileURL);
            URL url = new URL(fileURL);
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());

            File projectsDir = new File(getTargetDir());
            projectsDir.mkdirs();
            output = new FileOutputStream(new File(projectsDir, fileName(item)));

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                // The cancel flag is checked after each read and before that chunk is written, so
                // a cancelled file stops short.
                if (cancelled) {
                    return "interrupted";
                }
                downloadedBytes += count;
                // With no known total the status stays as it was.
                if (totalBytes > 0) {
                    // Bytes run across all items against the batch total. For example, 512 of 2048
                    // gives "25%", and Math.min keeps it at "100%" when the total was
                    // undercounted.
                    status = String.valueOf(Math.min(100, (downloadedBytes * 100) / totalBytes)) + "%";
                }
                // Published once per 1024-byte chunk, in addition to once per item from
                // doInBackground.
                publishStatus();
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            return null;
        } catch (FileNotFoundException e) {
            // a missing file is not reported as an error
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            CatalogFiles.closeQuietly(output);
            CatalogFiles.closeQuietly(input);
        }

        return null;
    }

    /**
     * IMAGES and SOUNDS are saved under fixed local names; every other item keeps its remote file
     * name.
     */
    private String fileName(DownloadItem item) {
        String result;
        if (item == DownloadItem.IMAGES) {
            result = "idata.dat";
        } else if (item == DownloadItem.SOUNDS) {
            result = "sdata.dat";
        } else {
            result = item.fileName;
        }

        return result;
    }

    private String getTargetDir() {
        return CatalogFiles.buildPath(null, folder);
    }

    private void publishStatus() {
        publishProgress(status);
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    protected String doInBackground(DownloadItem... params) {
        for (DownloadItem item : params) {
            fetchSize(item);
        }

        if (sizeOnly) {
            return null;
        }

        // Runs only when downloading, after sizing and before the first file is written.
        CatalogFiles.deleteCacheEntry(folder);

        for (DownloadItem item : params) {
            publishStatus();
            String result = downloadFile(item);
            // The first non-blank result ends the whole batch, and the remaining items are not
            // downloaded.
            if (!StringUtils.isBlank(result)) {
                return result;
            }

        }


        // Set only after every item returned blank. It is never published, but getStatusText
        // returns it afterwards.
        status = "completed";
        return null;
    }

    /**
     * excluded must not be null, because equals is called on it for each listener.
     */
    public void notifyErrorExcept(String error, DownloadListener excluded) {
        for (DownloadListener listener : listeners) {
            if (!excluded.equals(listener)) {
                listener.onError(error);
            }
        }
    }

    public CharSequence getStatusText() {
        return this.status;
    }

    /**
     * Sets only the flag, so the task stops at the next chunk read in downloadFile rather than
     * through AsyncTask cancellation.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    protected void onPostExecute(String error) {
        super.onPostExecute(error);

        if (StringUtils.isBlank(error)) {
            for (DownloadListener listener : listeners) {
                listener.onComplete();
            }
        } else {
            for (DownloadListener listener : listeners) {
                listener.onError(error);
            }
        }
        // In size-only mode listeners first get onComplete, or onError, and then the summed
        // totalBytes.
        if (sizeOnly) {
            for (DownloadListener listener : listeners) {
                listener.onTotalSize(totalBytes);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        for (DownloadListener listener : listeners) {
            listener.onProgress(values[0]);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (DownloadListener listener : listeners) {
            listener.onStart();
        }
    }

    public interface DownloadListener {
        void onError(String error);

        void onTotalSize(long totalLength);

        void onProgress(String status);

        void onComplete();

        void onStart();
    }

    /**
     * No-op base class, so a listener overrides only the callbacks it needs.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onError(String error) {
        }

        @Override
        public void onTotalSize(long totalLength) {
        }

        @Override
        public void onProgress(String status) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onStart() {
        }
    }

    public enum DownloadItem {
        DESCRIPTION("journal.xml", "description"),
        /**
         * The archive name is computed once, when the enum class initializes, from
         * JournalApplication.deviceType at that moment.
         */
        IMAGES(JournalFiles.getImagesArchiveName(JournalApplication.deviceType), "projects"),
        SOUNDS("sounds.zip", "sounds"),
        CATALOG("catalog.dat", "catalog"),
        CATALOG_EN("catalog_en.dat", "catalog"),
        CATALOG_TH("catalog_th.dat", "catalog");

        public String fileName;

        DownloadItem(String fileName, String externalPath) {
            this.fileName = fileName;
        }

        /**
         * For folder "x" the URL is the data URL plus "x/sounds.zip". A blank folder adds no path
         * segment.
         */
        public String buildUrl(String folder) {
            return ServerUrls.getDataUrl() + (StringUtils.isBlank(folder) ? "" : (folder + "/")) + fileName;
        }
    }
}

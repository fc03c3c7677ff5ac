/*
 * Runs journal downloads one at a time. startDownload records each task in downloads and either
 * starts it at once or appends its id to queue, and the shared listener moves on to the next
 * queued id when the current one completes. downloads holds every tracked id, running or waiting,
 * and currentId names the one executing; all three are changed under lock. An error other than
 * interrupted fails every tracked download and forgets them all, while an interrupted one deletes
 * that journal's files and moves on.
 */
package com.meldaro.kids.journal.download;

import android.content.Context;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private static final Object lock = new Object();
    private static volatile DownloadManager instance;

    /**
     * Keyed by journal id and holding both the running task and the waiting ones, so isDownloading
     * and the duplicate check in startDownload also treat a queued id as downloading.
     */
    private Map<String, DownloadTask> downloads = new HashMap<String, DownloadTask>();
    private List<String> queue = new ArrayList<String>();
    private String currentId = null;

    /**
     * Every journal task this manager starts gets this listener, so each completion or error
     * drives the queue.
     */
    private DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
        @Override
        public void onComplete() {
            synchronized (lock) {
                // Worked trace: after starting a and b, downloads is {a, b}, queue is [b] and
                // currentId is a; completing a removes it, makes b current and starts it;
                // completing b finds queue empty and resets everything.
                downloads.remove(currentId);
                if (queue.isEmpty()) {
                    downloads.clear();
                    currentId = null;
                    return;
                }
                currentId = queue.remove(0);
                loadJournalDetails();
            }
        }

        @Override
        public void onError(String error) {
            synchronized (lock) {
                // Any error text other than interrupted passes the error and this listener to
                // notifyErrorExcept on every tracked task, then drops running and queued downloads
                // together.
                if (!"interrupted".equals(error)) {
                    for (DownloadTask download : downloads.values()) {
                        download.notifyErrorExcept(error, listener);
                    }
                    downloads.clear();
                    queue.clear();
                    currentId = null;
                } else {
                    // An interrupted download is discarded and the queue moves on
                    CatalogFiles.removeFiles(currentId);
                    onComplete();
                }
            }
        }

        @Override
        public void onProgress(String text) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onTotalSize(long size) {

        }
    };

    /**
     * Created lazily; the second null check inside lock keeps two racing first callers from
     * building two instances.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    /**
     * Starts the current task with the description, images and sounds items, and does nothing when
     * no download is current.
     */
    private void loadJournalDetails() {
        synchronized (lock) {
            if (currentId != null) {
                AppUtils.executeTask(downloads.get(currentId),
                        DownloadTask.DownloadItem.DESCRIPTION, DownloadTask.DownloadItem.IMAGES, DownloadTask.DownloadItem.SOUNDS);
            }
        }
    }

    /**
     * Returns false without tracking when there is no connection or the id is already running or
     * queued, so a repeated request is neither counted as an event nor queued twice.
     */
    public synchronized boolean startDownload(Context context, String journalId) {
        if (!AppUtils.checkConnection(context)) {
            return false;
        }
        if (downloads.containsKey(journalId)) {
            return false;
        }
        AppUtils.trackEvent(context, "application", "download_journal_total", journalId);
        DownloadTask task = new DownloadTask(journalId, false);
        task.addListener(listener);
        downloads.put(journalId, task);
        synchronized (lock) {
            // Right after the put, the new task is the only entry exactly when nothing else was
            // tracked, so it starts now; otherwise it waits in queue behind the current one.
            if (downloads.size() == 1) {
                currentId = journalId;
                loadJournalDetails();
            } else {
                queue.add(journalId);
            }
            return true;
        }
    }

    public void downloadCatalog(Context context, DownloadTask.DownloadListener callbackListener) {
        if (!AppUtils.checkConnection(context)) {
            callbackListener.onError(context.getString(R.string.error_no_connection));
            return;
        }

        // The catalog task is never put in downloads or queue, and carries only the caller's
        // listener, so its end leaves the journal queue alone.
        DownloadTask task = new DownloadTask(null, false);
        task.addListener(callbackListener);
        FirstLaunchFunnelImpl.getInstance().onCatalogDownloadStart();
        AppUtils.executeTask(task, CatalogFiles.catalogType(context));
    }

    public CharSequence getStatusText(String journalId) {
        // The id must be tracked, since for an unknown id downloads.get returns null.
        return downloads.get(journalId).getStatusText();
    }

    public void loadJournalSize(String journalId, boolean installed, DownloadTask.DownloadListenerAdapter adapter) {
        // An installed journal measures the file named journalId under the catalog root. Otherwise
        // a size-only task asks the server; it never enters downloads, so the queue, cancelDownload
        // and cancelAll do not see it.
        if (installed) {
            File file = new File(CatalogFiles.buildPath(null, null), journalId);
            AppUtils.executeTask(new FileSizeTask(file, adapter));
        } else {
            DownloadTask sizeTask = new DownloadTask(journalId, true);
            sizeTask.addListener(adapter);
            AppUtils.executeTask(sizeTask,
                    DownloadTask.DownloadItem.DESCRIPTION, DownloadTask.DownloadItem.IMAGES, DownloadTask.DownloadItem.SOUNDS);
        }
    }


    /**
     * Only asks the task to cancel; the entry stays in downloads, because only the shared
     * listener's callbacks and cancelAll remove entries.
     */
    public void cancelDownload(String journalId) {
        if (StringUtils.isNotBlank(journalId) && downloads.containsKey(journalId)) {
            downloads.get(journalId).cancel();
        }
    }

    public boolean hasActiveDownloads() {
        return !downloads.isEmpty();
    }

    public boolean isDownloading(String journalId) {
        return !StringUtils.isBlank(journalId) && downloads.containsKey(journalId);
    }

    /**
     * Reaches only the tasks tracked at call time; tasks started later do not get this listener.
     */
    public void addListenerToAll(DownloadTask.DownloadListener listener) {
        for (DownloadTask downloadTask : downloads.values()) {
            downloadTask.addListener(listener);
        }
    }

    public void removeListenerFromAll(DownloadTask.DownloadListener listener) {
        for (DownloadTask downloadTask : downloads.values()) {
            downloadTask.removeListener(listener);
        }
    }

    public void addListener(DownloadTask.DownloadListener listener, String journalId) {
        DownloadTask task = downloads.get(journalId);
        if (task != null) {
            task.addListener(listener);
        }
    }

    /**
     * Listeners are cleared before each cancel, and the manager's state is reset here directly
     * instead of through the shared listener.
     */
    public void cancelAll() {
        synchronized (lock) {
            for (DownloadTask download : downloads.values()) {
                download.clearListeners();
                download.cancel();
            }
            downloads.clear();
            queue.clear();
            currentId = null;
        }
    }
}

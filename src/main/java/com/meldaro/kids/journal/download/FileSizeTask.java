/*
 * Measures a file's size with CatalogFiles.sizeOf on the AsyncTask background thread and hands the
 * result to the adapter's onTotalSize once the task finishes.
 */
package com.meldaro.kids.journal.download;

import android.os.AsyncTask;

import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;

public class FileSizeTask extends AsyncTask<Object, Object, Long> {
    private File file;
    private DownloadTask.DownloadListenerAdapter callback;

    FileSizeTask(File file, DownloadTask.DownloadListenerAdapter callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Object... params) {
        return CatalogFiles.sizeOf(file);
    }

    @Override
    protected void onPostExecute(Long size) {
        super.onPostExecute(size);
        callback.onTotalSize(size);
    }
}

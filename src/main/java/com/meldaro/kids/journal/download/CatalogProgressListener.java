/*
 * Drives a non-cancelable progress dialog for catalog work and keeps the screen orientation locked
 * while it runs. Its constructor locks orientation and shows the dialog at once, so it must be
 * built on the UI thread with a live activity. onProgress updates the message as DownloadTask
 * reports status, and onComplete or onError dismiss the dialog and restore orientation.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.app.ProgressDialog;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.util.DialogUtils;
import com.meldaro.kids.journal.util.Logger;
import com.meldaro.kids.journal.util.ViewUtils;

public class CatalogProgressListener implements DownloadTask.DownloadListener {

    private Activity activity;

    private OrientationLocker orientationLocker;
    private ProgressDialog progressDialog;

    /**
     * An IllegalArgumentException from dismiss is swallowed, so orientation is still restored even
     * when the dialog's window is gone.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Any exception from show is logged rather than thrown, so a failed show never aborts
     * construction or a progress update.
     */
    private void showProgress() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger.logError("Error showing progress dialog", e);
        }
    }

    public CatalogProgressListener(Activity activity) {
        this.activity = activity;

        // block orientation
        orientationLocker = new OrientationLocker(activity);
        orientationLocker.lockOrientation();

        // create dialog & set text
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.catalog_state_downloading));
        showProgress();
    }

    @Override
    public void onError(String errorType) {
        dismissProgress();
        // free orientation
        orientationLocker.restoreOrientation();

        // Only "no_free_space" gets a user message. Every other error just closes the dialog
        // silently.
        if ("no_free_space".equals(errorType)) {
            DialogUtils.showMessage(activity, R.string.error_no_free_space, null);
        }
    }

    @Override
    public void onTotalSize(long totalSize) {
    }

    @Override
    public void onProgress(String state) {
        // Shows the dialog again if it was dismissed, so late progress updates stay visible.
        if (!progressDialog.isShowing()) {
            showProgress();
        }

        // set state to progress dialog
        CharSequence stateStr = ViewUtils.getDownloadStateText(activity, state);
        progressDialog.setMessage(stateStr);
    }

    @Override
    public void onComplete() {
        dismissProgress();
        // free orientation
        orientationLocker.restoreOrientation();
    }

    @Override
    public void onStart() {
    }
}

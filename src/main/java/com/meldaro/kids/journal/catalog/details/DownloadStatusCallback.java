/*
 * Drives one download button from download events. The button is disabled while a download runs,
 * shows a localized progress label, and is re-enabled on completion before the supplied action
 * runs. On an error the download label comes back and an error dialog is shown, at most one at a
 * time across all instances.
 */
package com.meldaro.kids.journal.catalog.details;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import lib.shared.common.core.util.Checks;
import lib.common.android.core.util.ObjectUtils;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.download.DownloadTask;
import com.meldaro.kids.journal.util.DialogUtils;
import com.meldaro.kids.journal.util.ViewUtils;

public class DownloadStatusCallback implements DownloadTask.DownloadListener {
    private TextView button;
    private Runnable action;
    private String downloadLabel;
    private String lastStatus;

    /**
     * This flag is static, so it is shared by every instance and overlapping failures of several
     * downloads raise only one dialog. It is reset by each new callback, by tapping the dialog
     * button, and by an "interrupted" error.
     */
    private static volatile boolean errorShown = false;

    public DownloadStatusCallback(TextView button, Runnable action) {
        this.button = button;
        button.setEnabled(false);

        this.action = Checks.checkNotNull(action, "Action cannot be null");
        this.downloadLabel = button.getContext().getString(R.string.catalog_action_download);
        errorShown = false;
    }

    @Override
    public void onError(String errorText) {
        button.setEnabled(true);
        button.setText(downloadLabel);

        Context context = button.getContext();
        if (!errorShown) {
            errorShown = true;
            // An interruption shows no dialog; the flag is cleared again so that a later real
            // error can still show one.
            if ("interrupted".equals(errorText)) {
                errorShown = false;
                return;
            }

            // "no_free_space" picks the free-space message; any other text, null included, falls
            // back to the interrupted-download message.
            int resId = "no_free_space".equals(errorText) ? R.string.error_no_free_space
                    : R.string.error_donwload_iterrupted;

            DialogUtils.showDialog(context,
                    context.getString(resId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorShown = false;
                        }
                    });
        }
    }

    @Override
    public void onTotalSize(long bytes) {

    }

    @Override
    public void onProgress(String progress) {
        // The same status arrives repeatedly, so the label is only rebuilt when the status string
        // changes.
        if (!ObjectUtils.areEqual(progress, lastStatus)) {
            lastStatus = progress;
            button.setText(ViewUtils.getDownloadStateText(button.getContext(), progress));
        }
    }

    @Override
    public void onComplete() {
        button.setEnabled(true);
        action.run();
    }

    @Override
    public void onStart() {
        button.setEnabled(false);
    }
}

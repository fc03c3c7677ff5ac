/*
 * Asks the server for the latest catalog version and decides, on the UI thread, what to do with
 * the answer. doInBackground reads one line from the language-specific version file into
 * latestVersion and returns whether that worked. onPostExecute then downloads directly in auto
 * mode, offers an update dialog when the versions differ, or records the check time and optionally
 * tells the user there is no update. A successful download saves latestVersion under the same
 * preference key CatalogCopyTask uses, then runs onComplete.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.DateUtils;
import com.meldaro.kids.journal.util.Logger;

import lib.locale.LocaleHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;

public class CheckForUpdateTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private float currentVersion;
    /**
     * Written by doInBackground and read on the UI thread in onPostExecute and saveVersionPref. It
     * is only meaningful after a successful check.
     */
    private float latestVersion;
    /**
     * When true, any successful check downloads without comparing versions, and a failed check
     * still runs onComplete.
     */
    private boolean autoDownload;
    /**
     * When true, a no-update result and a failed check produce no message or dialog.
     */
    private boolean silent;

    private Runnable onComplete;

    public CheckForUpdateTask(Activity activity, boolean silent, boolean autoDownload, float currentVersion, Runnable onComplete) {
        this.activity = activity;
        this.silent = silent;
        this.autoDownload = autoDownload;
        this.currentVersion = currentVersion;
        this.onComplete = onComplete;
    }

    /**
     * The anonymous listener calls super.onComplete first, to close the dialog and unlock
     * orientation. Only then does it record the update time, store latestVersion, and run this
     * task's onComplete callback. onComplete is never run if the download fails.
     */
    private void startDownload() {
        DownloadManager.getInstance().downloadCatalog(activity, new CatalogProgressListener(activity) {
            @Override
            public void onComplete() {
                super.onComplete();
                FirstLaunchFunnelImpl.getInstance().onCatalogDownloadSuccess();
                DateUtils.saveLastUpdateTime(activity);
                saveVersionPref();
                onComplete.run();
            }
        });
    }

    /**
     * apply writes asynchronously, which is fine here because this runs on the UI thread after the
     * download completes.
     */
    private void saveVersionPref() {
        final String locale = LocaleHelper.getLanguage(activity);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putFloat(activity.getString(R.string.key_current_version) + locale, latestVersion)
                .apply();
    }

    private void showDialogSafely(int id) {
        try {
            activity.showDialog(id);
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    private void showUpdateDialog() {
        AlertDialog updateDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_has_update)
                .setPositiveButton(R.string.button_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.trackEvent(activity, "application", "check_update", "check_update_has_update_start_download");
                        // The user's choice only starts the download. Cancel records an event and
                        // leaves the stored version unchanged.
                        startDownload();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.trackEvent(activity, "application", "check_update", "check_update_has_update_cancel");
                    }
                }).create();
        try {
            updateDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BufferedReader in = null;
        try {
            URL updateURL = new URL(ServerUrls.getDataUrl() + CatalogFiles.versionFileName(LocaleHelper.getLanguage(activity)));
            in = new BufferedReader(new InputStreamReader(updateURL.openStream()));
            // A first line that is missing or not a number throws, and the generic catch turns
            // that into false, the same result as being offline.
            latestVersion = Float.valueOf(in.readLine());
            in.close();
            return true;
        } catch (UnknownHostException ignored) {
            Logger.logMessage("UnknownHostException");
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logMessage(ex.getMessage());
        } finally {
            CatalogFiles.closeQuietly(in);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isOnLine) {
        if (isOnLine) {
            if (autoDownload) {
                startDownload();
            } else if (currentVersion != latestVersion) {
                AppUtils.trackEvent(activity, "application", "check_update", "check_update_has_update");
                Logger.logMessage("CheckForUpdate: old version - " + currentVersion + ", new version - " + latestVersion);
                showUpdateDialog();
            } else {
                DateUtils.saveLastUpdateTime(activity);
                Logger.logMessage("CheckForUpdate: no update, current version - " + currentVersion);
                if (!silent) {
                    AppUtils.trackEvent(activity, "application", "check_update", "check_update_no_update");
                    // A Snackbar needs a parent view, so the code uses the toolbar when the
                    // activity has one and falls back to a Toast.
                    View parent = activity.findViewById(R.id.toolbar);
                    if (parent == null) {
                        Toast.makeText(activity, R.string.dialog_no_update, Toast.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(parent, R.string.dialog_no_update, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } else if (autoDownload) {
            // In auto mode a failed check still lets the caller continue, without downloading.
            onComplete.run();
        } else if (!silent) {
            AppUtils.trackEvent(activity, "application", "check_update", "check_update_error");
            showDialogSafely(StructuredCatalogActivity.DIALOG_CATALOG_ERROR);
        }
    }


}

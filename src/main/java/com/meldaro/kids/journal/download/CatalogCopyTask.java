/*
 * Installs the catalog bundled in the app's assets on first launch. doInBackground copies the
 * asset file into the catalog directory and stores a version number in default shared preferences.
 * onPostExecute then either runs the caller's onFinish or shows the catalog error dialog. The
 * CatalogProgressListener is created in the constructor, so its progress dialog appears and
 * orientation is locked as soon as the task is built. onPostExecute always calls its onComplete,
 * so both are released whatever the outcome.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.Logger;

import lib.locale.LocaleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CatalogCopyTask extends AsyncTask<Void,Void,Boolean> {

    private Activity activity;
    private Runnable onFinish;
    private final CatalogProgressListener progress;

    public CatalogCopyTask(Activity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
        progress = new CatalogProgressListener(activity);
    }

    /**
     * Stores a version under the key_current_version string plus the language code, so each
     * language keeps its own entry. The value depends on the edition flag and on whether the
     * language is "ru", with one fixed value when neither edition flag is set. CheckForUpdateTask
     * later overwrites the same key with the downloaded version.
     */
    private void saveVersionPref() {
        final String locale = LocaleHelper.getLanguage(activity);
        final String key = activity.getString(R.string.key_current_version) + locale;
        float version;
        boolean isRu = "ru".equals(locale);
        if (FeatureFlags.isPrimaryEdition()) {
            version = isRu ? 2.33f : 1.51f;
        } else if (FeatureFlags.isSecondaryEdition()){
            version = isRu ? 1.34f : 1.62f;
        } else {
            version = 1.77f;
        }
        // commit writes synchronously, which is acceptable because this method is only called from
        // doInBackground.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat(key, version).commit();
    }

    /**
     * A BadTokenException from showDialog, thrown when the activity window can no longer host
     * dialogs, is ignored so the callback still returns normally.
     */
    private void showDialogSafely(int id) {
        try {
            activity.showDialog(id);
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String assetFileName = CatalogFiles.catalogType(activity).fileName;
            String catalogFile = CatalogFiles.catalogType(activity).fileName;

            // With both arguments null this is the top-level catalog directory. mkdirs must run
            // first, or the FileOutputStream below throws FileNotFoundException on a fresh
            // install.
            File catalogDirFile = new File(CatalogFiles.buildPath(null, null));
            catalogDirFile.mkdirs();

            InputStream is = activity.getAssets().open(assetFileName);
            FileOutputStream fos = new FileOutputStream(new File(catalogDirFile, catalogFile));

            CatalogFiles.copyStream(is, fos);

            saveVersionPref();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError("Error copying catalog on first launch", e);
        }
        // Reached only after an IOException, which onPostExecute turns into the error dialog.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progress.onComplete();
        if (success) {
            FirstLaunchFunnelImpl.getInstance().onCatalogInitSuccess();
            onFinish.run();
        } else {
            FirstLaunchFunnelImpl.getInstance().onCatalogInitFailed();
            showDialogSafely(StructuredCatalogActivity.DIALOG_CATALOG_ERROR);
        }
    }

    @Override
    protected void onPreExecute() {
        // CatalogProgressListener.onStart does nothing, because the dialog is already showing from
        // its constructor.
        progress.onStart();
    }
}

/*
 * Sets up process-wide state when the app starts. It records where local data files live, picks
 * the data and test-data server URLs for the store build, classifies the device from the real
 * screen size, and stores a default language on first run before applying the saved one. On a
 * configuration change only the device class and the language are worked out again; the data
 * directory and URLs keep their startup values.
 */
package com.meldaro.kids.journal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.enums.Device;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.LayoutCalculator;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.tracking.LaunchTracker;
import com.meldaro.kids.journal.server.ServerUrls;
import lib.locale.LocaleHelper;

import java.io.File;

public class JournalApplication extends Application {
    /**
     * Static and unset until onCreate first calls updateDeviceType; recomputed on every
     * configuration change.
     */
    public static Device deviceType;

    private void updateDeviceType() {
        Point screenSize = ViewUtils.getRealScreenSize(this);
        deviceType = LayoutCalculator.findDevice(screenSize.x, screenSize.y);
    }

    private static void initLanguage(Context context) {
        // Uses the application context when one exists; otherwise the given context is used as is.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A default is written only when no language key is stored yet, so a saved choice survives
        // restarts; the stored value is then applied either way.
        if (!preferences.contains(context.getString(R.string.key_app_language))) {
            String defaultLanguage = LocaleHelper.getDefaultLanguage(context, R.array.language_values);

            preferences.edit().putString(context.getString(R.string.key_app_language), defaultLanguage).apply();
        }
        LocaleHelper.setLanguage(LocaleHelper.getLanguage(context), context);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateDeviceType();

        initLanguage(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LaunchTracker.onPremiumChanged(this, AppUtils.isAcraEnabled(this));

        // Path to local data files
        try {
            // getExternalFilesDir can return null, so the internal files dir is the fallback; any
            // exception is swallowed and leaves CatalogFiles.dataDir unchanged.
            File dataDir = getExternalFilesDir(null);
            if (dataDir == null) {
                dataDir = getFilesDir();
            }
            if (dataDir != null) {
                CatalogFiles.dataDir = dataDir.getAbsolutePath();
            }
        } catch (Exception ex) {
        }

        // Urls
        String testServerAddress;
        // China and Amazon builds point both the data URL and the test-data URL at one fixed
        // mirror and throw IllegalStateException at startup unless the Journals flag is on; every
        // other store reads both URLs from string resources.
        if (AppUtils.isChinaStore()) {
            if (FeatureFlags.isJournals()) {
                testServerAddress = "http://cn.mirror.example/data/";
                ServerUrls.setDataUrl(testServerAddress);
            } else {
                throw new IllegalStateException("China only supports Journals!!");
            }
        } else if (AppUtils.isAmazonStore()) {
            if (FeatureFlags.isJournals()) {
                testServerAddress = "http://amazon.mirror.example/data/";
                ServerUrls.setDataUrl(testServerAddress);
            } else {
                throw new IllegalStateException("Amazon only supports Journals!!");
            }
        } else {
            testServerAddress = getString(R.string.test_server_address);
            ServerUrls.setDataUrl(getString(R.string.server_address));
        }
        ServerUrls.setTestDataUrl(testServerAddress);

        updateDeviceType();

        initLanguage(this);
    }
}

/*
 * Base activity that passes each new base context through LocaleHelper.applyLanguage before
 * attaching it, and locks the screen to portrait when FeatureFlags.isPortraitOnly() is true.
 */
package com.meldaro.kids.journal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import lib.locale.LocaleHelper;
import com.meldaro.kids.journal.config.FeatureFlags;

public class BaseActivity extends AppCompatActivity {

    static {
        // Runs once, when the class is first loaded, so the compat vector setting is in place
        // before any subclass builds its views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Swapping the context here, before onCreate, means resources loaded afterwards come from
        // the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

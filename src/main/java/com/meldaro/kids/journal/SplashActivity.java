/*
 * Shows a splash screen for up to five seconds and then replaces itself with
 * StructuredCatalogActivity. A Handler drives the hand-off: onCreate posts a delayed hide message,
 * a tap on the splash view cancels it and posts one with no delay, and onDestroy clears pending
 * messages so the catalog is not opened after the splash is gone. A launch from a clicked push
 * notification skips the layout and timer and opens the catalog at once.
 */
package com.meldaro.kids.journal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.config.FeatureFlags;

/**
 * Splash screen activity.
 */
public class SplashActivity extends Activity {

    /**
     * Overrides dispatchMessage, so each message arrives here directly; only
     * MSG_HIDE_SPLASH_SCREEN has an effect.
     */
    private Handler splashHandler = new Handler() {
        /**
         * @see android.os.Handler#dispatchMessage(android.os.Message)
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_HIDE_SPLASH_SCREEN) {
                // Only the timed message carries arg1 345, so this event is logged when the splash
                // runs out; the tap path logs its own event in onClick and sends arg1 0, so each
                // path logs once.
                if (msg != null && msg.arg1 == 345) {
                    AppUtils.trackEvent(SplashActivity.this, "click", "splash", "click_splash_skip");
                }

                finish();
                startActivity(new Intent(SplashActivity.this, StructuredCatalogActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (FeatureFlags.isPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        final Bundle extras = getIntent().getExtras();
        // Push launches are recognised by a boolean extra keyed by a string resource; a missing
        // extra or missing bundle falls through to the normal splash.
        if (extras != null && extras.getBoolean(getString(R.string.key_push_clicked), false)) {
            AppUtils.trackEvent(this, "application", "push", "push_click");

            finish();
            startActivity(new Intent(this, StructuredCatalogActivity.class));
            return;
        }

        // Set the layout view
        setContentView(R.layout.splash);
        findViewById(R.id.splash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(SplashActivity.this, "click", "splash", "click_splash_skip");

                // The pending timed message must go before the immediate one is sent, or the
                // catalog would be started a second time when the five seconds end.
                splashHandler.removeMessages(MSG_OPEN_MAIN_CATALOG);
                splashHandler.removeMessages(MSG_HIDE_SPLASH_SCREEN);
                splashHandler.sendEmptyMessageDelayed(MSG_HIDE_SPLASH_SCREEN, 0);
            }
        });


        // arg1 marks this as the timed message, which the handler checks before logging.
        final Message timedMessage = new Message();
        timedMessage.what = MSG_HIDE_SPLASH_SCREEN;
        timedMessage.arg1 = 345;
        splashHandler.sendMessageDelayed(timedMessage, SPLASH_DISPLAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this, a message still queued after the activity is destroyed would start the
        // catalog anyway.
        splashHandler.removeMessages(MSG_HIDE_SPLASH_SCREEN);
        splashHandler.removeMessages(MSG_OPEN_MAIN_CATALOG);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system UI again on every focus change, not only once at creation.
        ViewUtils.hideSystemUi(this);
    }


    private static final int MSG_HIDE_SPLASH_SCREEN = 3;
    private static final int MSG_OPEN_MAIN_CATALOG = 8;
    /**
     * Delay in milliseconds, so 5000 gives five seconds.
     */
    private static final int SPLASH_DISPLAY_TIME = 5000;
}

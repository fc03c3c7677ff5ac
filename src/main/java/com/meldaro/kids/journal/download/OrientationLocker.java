/*
 * Pins an activity to the orientation it currently shows, and later restores the requested
 * orientation that was captured when the locker was built.
 */
package com.meldaro.kids.journal.download;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationLocker {

    private int originalOrientation;
    private Activity activity;

    public OrientationLocker(Activity activity) {
        this.activity = activity;
        originalOrientation = activity.getRequestedOrientation();
    }

    public void lockOrientation() {
        // Landscape maps to sensor landscape, so either landscape side stays allowed; portrait is
        // fixed to one side; any other value unlocks rotation.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void restoreOrientation() {
        activity.setRequestedOrientation(originalOrientation);
    }

}

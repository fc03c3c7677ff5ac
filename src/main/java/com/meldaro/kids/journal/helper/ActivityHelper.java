package com.meldaro.kids.journal.helper;

import android.app.Activity;

/**
 * Stand-in for the ad service's hooks: there is no ad service here, so prepareActivity does nothing
 * and runWhenReady runs a non-null task at once.
 */
public class ActivityHelper {
    public static void prepareActivity(Activity activity) {}
    public static void runWhenReady(final Activity activity, final Runnable task) {
        if (task != null) task.run();
    }
}

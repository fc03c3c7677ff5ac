package com.meldaro.kids.journal.helper;

import android.app.Activity;

/**
 * Both methods have empty bodies, so calls have no effect.
 */
public class ActivityHelper {
    public static void prepareActivity(Activity activity) {}
    public static void runWhenReady(final Activity activity, final Runnable task) {}
}

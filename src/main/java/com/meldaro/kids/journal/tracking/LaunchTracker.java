/*
 * Keeps launch and purchase counters and dates in the default shared preferences, and reports
 * purchase timing through AppUtils.trackEvent. trackPurchase reads the launch count and, before
 * any purchase, the first launch date, so incrementLaunches and saveFirstLaunchDate need to have
 * run by then. Each purchase stores its date and the launch count at that moment as the baseline
 * for the next one.
 */
package com.meldaro.kids.journal.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.DateUtils;
import com.meldaro.kids.journal.util.Logger;

import java.util.Date;

/**
 * Tracks launches, purchase lifetime
 */
public final class LaunchTracker {

    /**
     * Measures whole days since the last purchase, or since the first launch when no purchase date
     * is stored. It buckets them with 30-day months and 360-day years: 12 days gives 12 D, 45 days
     * gives 1 M, and 400 days gives 13 months and so 1 Y.
     */
    private static String formatTimeSinceStart(Context context) {
        SharedPreferences preferences = getDefaultPreferences(context);
        int keyId = preferences.contains(context.getString(R.string.key_last_purchase_date))
                ? R.string.key_last_purchase_date : R.string.key_first_launch_date;

        Date previousTime = DateUtils.parseDateTime(context, preferences.getString(context.getString(keyId), null));
        Date now = new Date();
        // Integer division by the milliseconds in a day truncates, so 47 hours count as 1 day.
        long timeSinceStart = (now.getTime() - previousTime.getTime()) / (1000 * 60 * 60 * 24);

        if (timeSinceStart < 30) { // less than 1 month
            return timeSinceStart + " D";
        } else if ((timeSinceStart / 30) < 12) { // less than 1 year
            return (timeSinceStart / 30) + " M";
        } else { // more than year
            return (timeSinceStart / 30 / 12) + " Y";
        }
    }

    private static long getLastPurchaseLaunches(Context context) {
        return getDefaultPreferences(context).getLong(context.getString(R.string.key_last_purchase_launches), 0);
    }

    private static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static long getNumberOfLaunches(Context context) {
        return getDefaultPreferences(context).getLong(context.getString(R.string.key_number_of_launches), 0);
    }

    public static void incrementLaunches(Context context) {
        SharedPreferences preferences = getDefaultPreferences(context);
        long currLaunches = preferences.getLong(context.getString(R.string.key_number_of_launches), 0);
        // commit writes synchronously, so the new count is stored before this returns.
        preferences.edit().putLong(context.getString(R.string.key_number_of_launches), currLaunches + 1).commit();
    }

    public static void incrementPurchases(Context context) {
        SharedPreferences preferences = getDefaultPreferences(context);
        long currPurchases = preferences.getLong(context.getString(R.string.key_number_of_purchases), 0);
        preferences.edit().putLong(context.getString(R.string.key_number_of_purchases), currPurchases + 1).commit();
    }

    public static void onPremiumChanged(Context context, boolean active) {

    }

    public static void saveFirstLaunchDate(Context context) {
        getDefaultPreferences(context).edit().putString(context.getString(R.string.key_first_launch_date), DateUtils.getCurrentDateTime()).commit();
    }

    public static void trackPurchase(Context context) {
        try {
            incrementPurchases(context);

            // The count is read after the increment, so the first purchase sees 1.
            long purchases = getDefaultPreferences(context).getLong(context.getString(R.string.key_number_of_purchases), 0);

            String value = null;
            // Computed before the baseline is overwritten at the end, so it counts launches since
            // the previous purchase, or all launches on the first purchase while the baseline is
            // still 0.
            long launchesSincePurchase = getNumberOfLaunches(context) - getLastPurchaseLaunches(context);
            if (purchases == 1) {
                AppUtils.trackEvent(context, "purchase", "first_days", formatTimeSinceStart(context));
                value = "first_launches";
            }
            if (purchases == 2) {
                AppUtils.trackEvent(context, "purchase", "second_days", formatTimeSinceStart(context));
                value = "second_launches";
            }
            if (purchases == 3) {
                AppUtils.trackEvent(context, "purchase", "third_days", formatTimeSinceStart(context));
                value = "third_launches";
            }
            // Only the first three purchases set a value, so later purchases report no events but
            // still update the baseline.
            if (value != null) {
                AppUtils.trackEvent(context, "purchase", value, String.valueOf(launchesSincePurchase));
            }

            // The date and launch baseline are written after the events, so those events measure
            // from the previous purchase.
            getDefaultPreferences(context).edit().putString(context.getString(R.string.key_last_purchase_date), DateUtils.getCurrentDateTime()).commit();
            getDefaultPreferences(context).edit().putLong(context.getString(R.string.key_last_purchase_launches), LaunchTracker.getNumberOfLaunches(context))
                    .commit();
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so it never reaches the caller.
            Logger.logError("Error tracking purchase", ex);
        }
    }
}

/*
 * Formats and parses date-times with the default locale's date-time format, and stores the current
 * time under the last-update preference key.
 */
package com.meldaro.kids.journal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getCurrentDateTime() {
        return SimpleDateFormat.getDateTimeInstance().format(new Date());
    }

    public static Date parseDateTime(Context context, String dateTime) {
        try {
            return SimpleDateFormat.getDateTimeInstance().parse(dateTime);
        }
        catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, the current time is saved as the last update and returned, so
            // callers always get a date back.
            saveLastUpdateTime(context);
            return new Date();
        }
    }

    public static void saveLastUpdateTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to disk synchronously on the calling thread.
        prefs.edit().putString(context.getString(R.string.key_last_update), getCurrentDateTime()).commit();
    }


}

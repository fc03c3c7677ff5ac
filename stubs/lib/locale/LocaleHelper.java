/*
 * Stand-in for the locale helper library: the app's language, kept in the default
 * SharedPreferences under R.string.key_app_language, and applied to contexts and resources.
 */
package lib.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;

import java.util.Arrays;
import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** A context like the given one whose resources use the stored language. */
    public static Context applyLanguage(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** The device's language when it is one of the values in the array, else the array's first value. */
    @SuppressWarnings("deprecation")
    public static String getDefaultLanguage(Context context, int arrayResId) {
        String[] values = context.getResources().getStringArray(arrayResId);
        String device = Resources.getSystem().getConfiguration().locale.getLanguage();
        return Arrays.asList(values).contains(device) ? device : values[0];
    }

    /** Stores the language and applies it to the context's resources and the default locale. */
    @SuppressWarnings("deprecation")
    public static void setLanguage(String language, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.key_app_language);
        if (!language.equals(preferences.getString(key, null))) {
            preferences.edit().putString(key, language).apply();
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The stored language, or the default one of R.array.language_values when none is stored. */
    public static String getLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString(context.getString(R.string.key_app_language), null);
        return language != null ? language : getDefaultLanguage(context, R.array.language_values);
    }
}

/*
 * Builds the preferences screen from an XML resource and prunes it once at creation, based on
 * store checks and feature flags. It then wires the app-language list so that a change updates its
 * summary, sets the show_general_screen flag and restarts the activity. A static helper fetches a
 * JSON list of test servers in the background behind a progress dialog and offers them in a
 * single-choice dialog. Picking a server clears the cached catalog, zeroes the stored version for
 * the current language, saves the address and runs the caller's callback. Dividers are suppressed
 * by overriding both divider setters.
 */
package com.meldaro.kids.journal.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.Logger;

import lib.locale.LocaleHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * These are parallel arrays read from resources: languageNames[i] is the label shown for
     * languageValues[i], and languageNameFor relies on both having the same order.
     */
    private String[] languageNames;
    private String[] languageValues;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);

        languageNames = getResources().getStringArray(R.array.language_entries);
        languageValues = getResources().getStringArray(R.array.language_values);

        // The removals below assume each of these keys exists in the settings XML.
        PreferenceGroup rootGroup = (PreferenceGroup) findPreference("settings_root");
        PreferenceGroup generalGroup = (PreferenceGroup) findPreference("general");

        // The development category is removed unconditionally, so it never appears on this screen.
        Preference developmentCategory = findPreference("development");
        rootGroup.removePreference(developmentCategory);

        // In start-over mode the autoplay item is removed; otherwise the start-over item is.
        Preference mainSetting = FeatureFlags.isStartOverMode() ? findPreference(getString(R.string.key_autoplay)) : findPreference(getString(R.string.key_start_over));
        generalGroup.removePreference(mainSetting);

        // The google_play category stays only when isGooglePlayStore is true and neither
        // restricted flag is set.
        if (!AppUtils.isGooglePlayStore() || FeatureFlags.isRestrictedFlavor() || FeatureFlags.isRestrictedEdition()) {
            Preference gpCategory = findPreference("google_play");
            rootGroup.removePreference(gpCategory);
        }

        // Under these conditions the social section is removed outright, while the policy item
        // stays visible but cannot be tapped.
        if (AppUtils.isAmazonStore() || FeatureFlags.isRestrictedFlavor() || FeatureFlags.isRestrictedEdition()) {
            Preference socialCategory = findPreference("social_section");
            rootGroup.removePreference(socialCategory);

            Preference policyItem = findPreference("policy");
            policyItem.setEnabled(false);
        }

        if (FeatureFlags.hidesPlaybackSettings()) {
            Preference soundItem = findPreference(getString(R.string.key_use_sound));
            soundItem.setVisible(false);

            Preference textItem = findPreference(getString(R.string.key_text_enabled));
            textItem.setVisible(false);

            Preference restartItem = findPreference(getString(R.string.key_start_over));
            restartItem.setVisible(false);
        }

        Preference versionItem = findPreference(getString(R.string.key_version));
        versionItem.setSummary("2.3.4");

        // The cast assumes this key is declared as a ListPreference in the XML.
        ListPreference appLanguage = (ListPreference) findPreference(getString(R.string.key_app_language));
        if (AppUtils.isAmazonStore()) {
            generalGroup.removePreference(appLanguage);
        } else {
            // The summary shows the label for the stored code; a code that is unknown or null
            // falls back to the first label.
            appLanguage.setSummary(languageNameFor(appLanguage.getValue()));
            appLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary is set from the newly chosen code; returning true below lets the
                    // preference store that value.
                    preference.setSummary(languageNameFor((String)newValue));

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = preferences.edit();
                    // The edit is committed synchronously, so the flag is written before the
                    // activity restarts on the next line.
                    editor.putBoolean("show_general_screen", true).commit();

                    AppUtils.restartActivity(getActivity());

                    return true;
                }
            });
        }
    }

    /**
     * Any divider passed in is ignored and a transparent drawable is set instead, so no divider
     * line is drawn.
     */
    @Override
    public void setDivider(@Nullable Drawable divider) {
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void setDividerHeight(int height) {
        // Any requested height is replaced by zero, to match the transparent divider.
        super.setDividerHeight(0);
    }

    /**
     * Searches languageValues linearly. For example, with values [en, de] and names [English,
     * Deutsch], the value de returns Deutsch, while fr or null returns English.
     */
    private CharSequence languageNameFor(String value) {
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].equals(value)) {
                return languageNames[i];
            }
        }
        return languageNames[0];
    }

    /**
     * Static, so it needs no fragment instance. The context shows both the progress dialog and the
     * server list, so it must be able to host dialogs. onLoadFinished runs only after the user
     * picks a server, never when the fetch or the parsing fails.
     */
    public static void loadServers(final Context context, final Runnable onLoadFinished) {

        new AsyncTask<String, String, String>() {

            private ProgressDialog progressDialog;

            @Override
            protected String doInBackground(String... urls) {
                // On any failure, result stays empty or holds only the part read so far; an empty
                // string makes the JSON parsing in onPostExecute throw, and that failure is only
                // logged.
                String result = "";
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(urls[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    // No charset is given, so the platform default is used to decode the response.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line is joined back with a
                        // newline.
                        result += line + "\n";
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    // The reader is closed before the connection is disconnected; either may still
                    // be null if the failure came earlier.
                    CatalogFiles.closeQuietly(reader);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String response) {
                // The dialog is dismissed before parsing, so it closes whether or not the response
                // is usable.
                progressDialog.dismiss();

                try {
                    // The response is expected to be an object whose servers array holds objects
                    // with title and address strings; any missing field throws and the whole list
                    // is dropped.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("servers");

                    // titles[i] and addresses[i] describe the same server, and showServerDialog
                    // relies on that pairing to map a choice to its address.
                    String[] titles = new String[jsonArray.length()];
                    String[] addresses = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        titles[i] = jsonArray.getJSONObject(i).getString("title");
                        addresses[i] = jsonArray.getJSONObject(i).getString("address");
                    }

                    showServerDialog(context, titles, addresses, onLoadFinished);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            protected void onCancelled() {
                // If the task is cancelled, onPostExecute does not run, so the dialog is dismissed
                // here instead.
                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is indeterminate and not cancelable, so the user waits until
                // the request ends.
                progressDialog = ProgressDialog.show(context, null, null, true, false);
            }
        }.execute("https://promo.example/dev/journal/servers.json");
    }

    private static void showServerDialog(Context context, String[] titles, final String[] addresses, final Runnable onDismissCallback) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.pref_server_address_title);
        // The preselected row is the index of the current test data URL among the addresses; when
        // that URL is absent, indexOf returns -1 and no row is checked.
        dialogBuilder.setSingleChoiceItems(titles, Arrays.asList(addresses).indexOf(ServerUrls.getTestDataUrl()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Switching servers discards the cached catalog and zeroes the stored version,
                // whose key is the version key suffixed with the current language.
                CatalogFiles.deleteCatalog(context);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat(context.getString(R.string.key_current_version) + LocaleHelper.getLanguage(context), 0.0f);
                // The chosen address is saved under the development key and also applied to
                // ServerUrls below; show_general_screen is set just as in the language handler.
                editor.putString("development", addresses[which]);
                editor.putBoolean("show_general_screen", true);
                // The commit is synchronous, so all three values are stored before the callback
                // runs.
                editor.commit();

                ServerUrls.setTestDataUrl(addresses[which]);

                dialogInterface.dismiss();

                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
        // Back dismisses the dialog without a choice, and in that case the callback never runs.
        dialogBuilder.setCancelable(true);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}

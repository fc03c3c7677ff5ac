/*
 * Tests the settings, about and our-apps screens as separate activities. Each is built with
 * setup(), its content is checked, and assertClosesFromToolbar() taps the toolbar's navigation
 * button and expects the activity to finish. The settings test drives the preference list by row
 * title through tapRow(), checks the stored toggle values and the intents the rows start, then
 * picks a language in the list dialog and expects SettingsActivity to restart.
 */
package com.meldaro.kids.journal.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.ourapps.AboutActivity;
import com.meldaro.kids.journal.catalog.ourapps.OurAppsActivity;
import com.meldaro.kids.journal.util.AppUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.locale.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Taps the row of the list whose title is the given text. */
    private static void tapRow(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out are its children, so the list must be laid out
        // tall enough first. The first row with a matching title is clicked, and no match fails
        // the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(android.R.id.title);
            // Rows with no android.R.id.title view are skipped by the null check.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void assertClosesFromToolbar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Required, because without an icon there is no navigation button to tap.
        assertNotNull(toolbar.getNavigationIcon());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked, and that includes the navigation button the
            // toolbar creates for its icon.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowThisBuildsItemsAndStoreWhatTheReaderReads() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment sits in the settings_frame container. The idle above let its transaction
        // commit.
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        assertEquals("Kids Journals", activity.getSupportActionBar().getTitle());

        // Rows for other builds are absent: development and start_over are not found, while
        // autoplay is.
        assertNull(fragment.findPreference("development"));
        assertNotNull(fragment.findPreference(activity.getString(R.string.key_autoplay)));
        assertNull(fragment.findPreference(activity.getString(R.string.key_start_over)));
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                fragment.findPreference(activity.getString(R.string.key_version)).getSummary());
        ListPreference language = (ListPreference) fragment.findPreference(activity.getString(R.string.key_app_language));
        assertEquals("English", language.getSummary());

        RecyclerView list = fragment.getListView();
        // measure(0, 0) passes UNSPECIFIED specs. The 4000-pixel layout height gives room for
        // every row, so tapRow can reach rows far down the list.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        tapRow(list, "Sound");
        tapRow(list, "Text");
        tapRow(list, "Autoplay");
        // Each toggle is tapped once. The reads below use default true, so they pass only if each
        // tap stored false.
        tapRow(list, "Keep screen on");
        tapRow(list, "Rate the app");
        // getNextStartedActivity removes intents in start order, so each one is checked right
        // after its tap, and the restart intent later comes next.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tapRow(list, "Tell your friends");
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(AppUtils.isSoundEnabled(activity));
        assertFalse(prefs.getBoolean(activity.getString(R.string.key_text_enabled), true));
        assertFalse(prefs.getBoolean(activity.getString(R.string.key_autoplay), true));
        assertFalse(prefs.getBoolean(activity.getString(R.string.key_wake_lock), true));

        // Choosing Russian stores it, names it and restarts the screen in it.
        tapRow(list, "Language");
        shadowOf(Looper.getMainLooper()).idle();
        // This tag is the one androidx.preference gives the dialog it shows for a ListPreference.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
        // Position 1 is the second entry, Russian.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Русский", language.getSummary());
        assertEquals("ru", LocaleHelper.getLanguage(activity));
        assertTrue(prefs.getBoolean("show_general_screen", false));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());

        assertClosesFromToolbar(activity);
    }

    @Test
    public void aboutShowsNameVersionAndYear() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String about = ((TextView) activity.findViewById(R.id.about_text)).getText().toString();
        // The message argument prints the actual text if the prefix doesn't match.
        assertTrue(about, about.startsWith("Kids Journals, version 2.3.4."));
        // The year is read at run time, so the check follows the clock.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) activity.findViewById(R.id.about_text_3)).getText().toString().contains(year));
        assertClosesFromToolbar(activity);
    }

    @Test
    public void ourAppsLoadsThePromoPage() {
        OurAppsActivity activity = Robolectric.buildActivity(OurAppsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.our_apps_webview);
        // The WebView must have loaded exactly the URL getPromoUrl builds for apps/index.html.
        assertEquals(AppUtils.getPromoUrl(activity, "apps/index.html"), shadowOf(webView).getLastLoadedUrl());
        assertClosesFromToolbar(activity);
    }
}

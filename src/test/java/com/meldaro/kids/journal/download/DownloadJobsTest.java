/*
 * Robolectric tests of downloads started from a journal's description, run against the server
 * field inherited from ServerTest. Each test opens the catalog and opens a description by title.
 * It clicks the buy or demo button or picks a menu item, then calls run() so the queued download
 * work completes. It checks the button text, the preferences and the journal's files. Jobs can
 * also be run one at a time from the jobs list, which lets a test check a state between two
 * downloads.
 */
package com.meldaro.kids.journal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.viewer.JournalActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The downloads started from a journal's description. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends ServerTest {

    private static String text(View description, int id) {
        return ((TextView) description.findViewById(id)).getText().toString();
    }

    /**
     * buildPath(name, id) gives a file inside the journal's folder. All three files must exist; if
     * any one is missing, the journal does not count as installed.
     */
    private static boolean installed(String id) {
        return new File(CatalogFiles.buildPath("journal.xml", id)).exists()
                && new File(CatalogFiles.buildPath("idata.dat", id)).exists()
                && new File(CatalogFiles.buildPath("sdata.dat", id)).exists();
    }

    @Test
    public void freeJournalDownloadsWithProgressOnItsButton() {
        StructuredCatalogActivity catalog = catalog();
        View description = openDescription(catalog, "Flower Garden");
        // The size is known before the download and shown as any decimal kB figure.
        assertTrue(text(description, R.id.journal_size).matches("Size: [0-9.]+ kB"));
        TextView button = description.findViewById(R.id.journal_buy_button);
        final List<String> shown = new ArrayList<>();
        // run() finishes the whole download before the test can look, so progress texts such as
        // 100% are seen only through this watcher.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });

        button.performClick();
        // The click only queues the download. Until run(), the button reads Waiting… and cannot be
        // pressed again.
        assertEquals("Waiting…", button.getText().toString());
        assertFalse(button.isEnabled());
        run();

        assertTrue(shown.contains("100%"));
        assertEquals("Open", button.getText().toString());
        assertTrue(installed("0001"));
        // The installed version stored after the download is 1.0.
        assertEquals(1.0f, prefs().getFloat("0001_installed_version", 0), 0);
        assertNotNull(find(catalog.findViewById(R.id.main_view_grid), "Installed"));
    }

    @Test
    public void interruptFromTheMenuCancelsTheDownload() {
        StructuredCatalogActivity catalog = catalog();
        View description = openDescription(catalog, "Flower Garden");
        description.findViewById(R.id.journal_buy_button).performClick();

        // Stop download cancels the queued download before it runs; run() then processes the
        // cancelled job.
        select(catalog, "Stop download");
        run();

        assertEquals("Download", text(description, R.id.journal_buy_button));
        // buildPath(null, id) is the journal's folder itself, and a cancelled download leaves no
        // folder.
        assertFalse(new File(CatalogFiles.buildPath(null, "0001")).exists());
        // No progress or error dialog is left showing after the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadShowsItsDialog() {
        StructuredCatalogActivity catalog = catalog();
        View description = openDescription(catalog, "Flower Garden");
        // Stopped after the description opened, so the catalog is loaded but the download itself
        // fails.
        server.stop(0);
        description.findViewById(R.id.journal_buy_button).performClick();
        run();

        assertEquals("The download was interrupted. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Download", text(description, R.id.journal_buy_button));
        // A failed download leaves no complete install, and the button offers Download again.
        assertFalse(installed("0001"));
    }

    @Test
    public void demoDownloadsThenOpens() {
        StructuredCatalogActivity catalog = catalog();
        TextView demo = openDescription(catalog, "Park Picnic").findViewById(R.id.journal_demo_button);
        assertEquals("Demo", demo.getText().toString());
        demo.performClick();
        run();

        // The demo is stored under its own id, 0003_demo, and flagged as installed in the
        // preferences.
        assertTrue(installed("0003_demo"));
        assertTrue(prefs().getBoolean("0003_demo_installed", false));
        // Once the demo is installed, the same button opens it, and the intent says to show no
        // ads.
        demo.performClick();
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals("0003_demo", next.getStringExtra("journal_id"));
        assertFalse(next.getBooleanExtra("show_ad", true));
    }

    @Test
    public void onlineJournalDownloadsThenOpensWithAds() {
        StructuredCatalogActivity catalog = catalog();
        TextView online = openDescription(catalog, "Starry Night").findViewById(R.id.journal_demo_button);
        assertEquals("Read online", online.getText().toString());
        online.performClick();
        // Read online shows a progress dialog while the journal downloads and closes it when done.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        run();

        assertFalse(progress.isShowing());
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0004", next.getStringExtra("journal_id"));
        assertTrue(next.getBooleanExtra("show_ad", false));
        // The reader is built from the intent by hand and must not finish itself once its queued
        // work has run.
        JournalActivity reader = Robolectric.buildActivity(JournalActivity.class, next).setup().get();
        run();
        assertFalse(reader.isFinishing());

        // After a restart the stored copy is still read online, with ads: the journal is not bought.
        StructuredCatalogActivity restarted = catalog();
        View description = openDescription(restarted, "Starry Night");
        // The buy button does not read Open, as it does for bought journals.
        assertEquals("1", text(description, R.id.journal_buy_button));
        description.findViewById(R.id.journal_demo_button).performClick();
        assertTrue(shadowOf(restarted).getNextStartedActivity().getBooleanExtra("show_ad", false));
    }

    @Test
    public void readOnlineWhileThatJournalIsAlreadyDownloadingLeavesNoProgressDialogOpen() {
        StructuredCatalogActivity catalog = catalog();
        TextView online = openDescription(catalog, "Starry Night").findViewById(R.id.journal_demo_button);
        // startDownload returns true, so a download of 0004 is already queued when Read online is
        // clicked.
        assertTrue(DownloadManager.getInstance().startDownload(catalog, "0004"));
        online.performClick();

        // No progress dialog is left open; run() then drains the queue so the test leaves no
        // pending job.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run();
    }

    @Test
    public void aRefreshedButtonHearsOnlyItsOwnDownload() {
        StructuredCatalogActivity catalog = catalog();
        TextView demo = openDescription(catalog, "Park Picnic").findViewById(R.id.journal_demo_button);
        // Flower Garden is queued first, so its job is ahead of the demo's in jobs.
        assertTrue(DownloadManager.getInstance().startDownload(catalog, "0001"));
        // The click refreshes the description, which binds its buttons again.
        demo.performClick();
        jobs.remove(0).run(); // Flower Garden's download, ahead of the demo's
        shadowOf(Looper.getMainLooper()).idle();

        // Flower Garden's completion does not touch the demo button, which still waits for its own
        // download.
        assertEquals("Waiting…", demo.getText().toString());
        assertFalse(demo.isEnabled());
        run();
        assertTrue(installed("0003_demo"));
        // After its own download, the demo button goes back to Demo rather than Open.
        assertEquals("Demo", demo.getText().toString());
    }

    @Test
    public void updateFromTheMenu() {
        // A stored version of 0.5 with no files on disk makes the description offer Update.
        prefs().edit().putFloat("0001_installed_version", 0.5f).commit();
        StructuredCatalogActivity catalog = catalog();
        View description = openDescription(catalog, "Flower Garden");
        assertEquals("Update", text(description, R.id.journal_buy_button));

        select(catalog, "Update");
        run();
        assertEquals("Open", text(description, R.id.journal_buy_button));
        assertEquals(1.0f, prefs().getFloat("0001_installed_version", 0), 0);
        // The update downloads the files and stores the catalog's version 1.0.
        assertTrue(installed("0001"));
    }
}

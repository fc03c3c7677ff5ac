/*
 * Tests the catalog's update check. Each test may seed the local catalog file and its saved
 * version, starts the catalog through ServerTest, then checks the snackbar, the update dialog and
 * whether the catalog tabs appear. A saved version below the server's gets a download offer, and
 * an equal one does not. An unusable local file is reported with a button that downloads it again.
 */
package com.meldaro.kids.journal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The catalog update check against the server's version_en.txt (1.51, the bundled catalog's version). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends ServerTest {
    /**
     * find() compares whole TextView texts, so this must equal the shown text exactly.
     */
    private static final String NO_UPDATE = "The catalog is up to date.";

    private static void localCatalog(String content, float version) throws Exception {
        // mkdirs() creates the data folder on a fresh run. Its result is ignored when the folder
        // already exists.
        new File(CatalogFiles.dataDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(CatalogFiles.buildPath("catalog_en.dat", null))) {
            // The content replaces whatever catalog file was there.
            out.write(content.getBytes());
        }
        // commit() writes synchronously, so the version is stored before the next activity reads
        // it.
        prefs().edit().putFloat("current_versionen", version).commit();
    }

    private static View tabs(StructuredCatalogActivity catalog) {
        // Null when the catalog shows no tabs, which is how the tests tell a loaded catalog from
        // one that isn't.
        return catalog.findViewById(R.id.catalog_pager_strip);
    }

    @Test
    public void silentCheckAtStartSaysNothingWhenUpToDate() {
        catalog();
        // last_update is removed between the two starts, and the assertion below expects the
        // second start to set it again.
        prefs().edit().remove("last_update").commit();
        StructuredCatalogActivity catalog = catalog();

        assertNotNull(prefs().getString("last_update", null));
        assertNull(find(catalog.getWindow().getDecorView(), NO_UPDATE));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void manualCheckShowsNoUpdateSnackbar() {
        StructuredCatalogActivity catalog = catalog();
        select(catalog, "Check for updates");
        // run() is needed after select() because the check finishes as a queued task.
        run();

        assertNotNull(find(catalog.getWindow().getDecorView(), NO_UPDATE));
    }

    @Test
    public void newVersionOffersTheCatalogAndReloadsIt() throws Exception {
        localCatalog("damaged", 1.0f);
        StructuredCatalogActivity catalog = catalog();
        // With saved version 1.0 below the server's 1.51 and a file reading "damaged", no tabs
        // show while the dialog waits.
        assertNull(tabs(catalog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new catalog is available. Download it now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the download, and run() lets it and the reload finish.
        run();

        assertNotNull(tabs(catalog));
        // Delta 0 asks for the exact stored float.
        assertEquals(1.51f, prefs().getFloat("current_versionen", 0), 0);
    }

    @Test
    public void damagedCatalogButtonDownloadsItAgain() throws Exception {
        localCatalog("damaged", 1.51f);
        StructuredCatalogActivity catalog = catalog();
        // Equal versions (1.51 and 1.51) mean no dialog was created at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        catalog.findViewById(R.id.damaged_catalog_view_button).performClick();
        run();

        assertNotNull(tabs(catalog));
    }
}

/*
 * Covers how the catalog screen reacts to the catalog file on disk: when it is absent, when it is
 * not a zip, and when it is a zip whose catalog and scheme hold nothing to show. Each test writes
 * the file, or leaves it missing, before start builds the activity and idles the looper. The
 * fragment shown in the container tells which case was taken.
 */
package com.meldaro.kids.journal.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;


import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.empty.CatalogEmptyFragment;
import com.meldaro.kids.journal.catalog.error.CatalogErrorFragment;
import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CatalogLoadingTest {

    /**
     * The catalog file the activity reads, at the path CatalogFiles builds for catalog_en.dat;
     * tests write to it before calling start.
     */
    private final File catalogFile = new File(CatalogFiles.buildPath("catalog_en.dat", null));

    @Before
    public void runTasksAtOnce() {
        // Each AsyncTask body runs at once, so loading ends before start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private StructuredCatalogActivity start() {
        StructuredCatalogActivity activity = Robolectric.buildActivity(StructuredCatalogActivity.class).setup().get();
        // Idling runs the results posted to the main looper, so the fragment is chosen by the time
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void writeCatalog(String catalogXml, String schemeXml) throws IOException {
        catalogFile.getParentFile().mkdirs();
        // The file is a zip holding catalog.xml and scheme.xml, both written as UTF-8;
        // putNextEntry closes the previous entry, and try-with-resources closes the last one and
        // the stream.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(catalogFile))) {
            zip.putNextEntry(new ZipEntry("catalog.xml"));
            zip.write(catalogXml.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("scheme.xml"));
            zip.write(schemeXml.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void firstLaunchCopiesTheBundledCatalogAndItsVersion() {
        // Checks first that the file is missing, so the later length check proves that start wrote
        // it.
        assertTrue(!catalogFile.exists());
        start();
        assertTrue(catalogFile.length() > 0);
        // The version is read as a float under current_versionen; the default of 0 fails the check
        // if nothing was written, and the delta of 0 demands an exact match.
        assertEquals(1.51f, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getFloat("current_versionen", 0), 0f);
    }

    @Test
    public void unreadableCatalogShowsTheDamagedCatalogScreen() throws IOException {
        catalogFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(catalogFile)) {
            // Plain text, so reading the file as a zip fails and the activity shows the error
            // fragment.
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        StructuredCatalogActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogErrorFragment);
        assertNotNull(activity.findViewById(R.id.damaged_catalog_view_button));
    }

    @Test
    public void schemeWithOnlyTheLibraryShowsTheEmptyCatalog() throws IOException {
        // The only category is my_lib and catalog.xml lists no infos, which leaves the catalog
        // nothing to show.
        writeCatalog("<catalog><infos/></catalog>",
                "<scheme><categories><category id=\"my_lib\" title=\"Library\"/></categories></scheme>");
        StructuredCatalogActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogEmptyFragment);
        // The text is compared against the string resource itself, so the check holds whatever
        // that resource says.
        assertEquals(activity.getString(R.string.catalog_empty),
                ((TextView) activity.findViewById(R.id.empty_catalog_text)).getText().toString());
    }
}

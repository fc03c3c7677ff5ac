/*
 * Robolectric tests that drive the catalog activity end to end through its views, on an 800×1280
 * dp screen. setUp makes every test offline, with the content server unreachable. Each test builds
 * state with the CatalogScreen helpers and starts the activity. It then acts by tapping the grid,
 * selecting menu items or pressing back. Finally it reads texts, the fragment manager, started
 * intents and the latest alert dialog. The journals come from the bundled catalog; for instance,
 * Flower Garden has id 0001.
 */
package com.meldaro.kids.journal.catalog;

import static com.meldaro.kids.journal.catalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.description.ObservableScrollView;
import com.meldaro.kids.journal.catalog.ourapps.AboutActivity;
import com.meldaro.kids.journal.catalog.ourapps.OurAppsActivity;
import com.meldaro.kids.journal.settings.SettingsActivity;
import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The catalog screen's jobs, through its own views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CatalogScreenTest {

    /**
     * Runs before each test, so no test reaches a real server and every server request fails with
     * a refused connection.
     */
    @Before
    public void setUp() throws Exception {
        offline();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void gridItemOpensItsDescription() throws Exception {
        // Installed at version 1.0 with a 2 kB file, so the description should offer Open and
        // report that size.
        install("0001", 1f);
        StructuredCatalogActivity catalog = start().get();
        tap(grid(catalog.getWindow().getDecorView()), "Flower Garden");

        // The description is found by its fragment tag. Its view exists only because tap() drained
        // the looper after the click.
        View description = catalog.getSupportFragmentManager().findFragmentByTag("description_fragment").getView();
        View details = description.findViewById(R.id.description_view);
        assertEquals("Flower Garden", text(details, R.id.journal_title));
        // The preview pager of this journal holds two pages.
        assertEquals(2, ((ViewPager) description.findViewById(R.id.preview_pager)).getAdapter().getCount());
        assertEquals("Open", text(details, R.id.journal_buy_button));
        assertEquals("Size: 2.0 kB", text(details, R.id.journal_size));
        // An installed journal's menu offers reset, download again and delete, with no Download or
        // Buy entry.
        assertEquals(Arrays.asList("Reset progress", "Download again", "Delete"), usable(menu(catalog)));

        catalog.onBackPressed();
        // idle() alone would run only what is due now. idleFor advances the virtual clock one
        // second, so delayed steps fire before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the icon flies back, then it is popped
        assertNull(catalog.getSupportFragmentManager().findFragmentByTag("description_fragment"));
    }

    @Test
    public void descriptionScrollReportsItsEndOnceTheFingerIsUpAndTheScrollStops() throws Exception {
        StructuredCatalogActivity catalog = start().get();
        tap(grid(catalog.getWindow().getDecorView()), "Flower Garden");
        ObservableScrollView scroll = catalog.findViewById(R.id.description_scroll_view);
        // A 5000 px minimum height gives the scroll view room to move to y = 50.
        scroll.getChildAt(0).setMinimumHeight(5000);
        // Lays out the new height before any scrolling.
        idle();
        final List<String> ended = new ArrayList<>();
        scroll.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            public void onScrollChanged2(ObservableScrollView view, int x, int y, int oldx, int oldy) {}
            public void onScrollEnded(ObservableScrollView view) { ended.add("ended"); }
        });

        // The arguments are (downTime, eventTime, action, x, y, metaState). This MOVE marks a
        // finger on the view before the scroll.
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        scroll.scrollTo(0, 50);
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Right after the finger lifts, nothing has been reported yet; the end is reported only
        // later.
        assertTrue(ended.isEmpty());
        // 200 ms of virtual time lets the delayed check run and find the scroll at rest, so the
        // end is reported exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("ended"), ended);
    }

    @Test
    public void libraryFromADescriptionCoversTheCatalogSaysItIsEmptyAndOneBackLeavesBoth() throws Exception {
        StructuredCatalogActivity catalog = start().get();
        tap(grid(catalog.getWindow().getDecorView()), "Flower Garden");
        // The floating button inside the description opens the library on top of it.
        catalog.getSupportFragmentManager().findFragmentByTag("description_fragment").getView().findViewById(R.id.fab).performClick();
        idle();

        View library = catalog.getSupportFragmentManager().findFragmentByTag("my_lib").getView();
        // An alpha of 0xFF means the library's background is fully opaque, so the catalog behind
        // it does not show through.
        assertEquals(0xFF, Color.alpha(((ColorDrawable) library.getBackground()).getColor()));
        TextView empty = library.findViewById(R.id.empty_main_fragment);
        // Offline and with nothing installed, the library holds no journals and shows its empty
        // text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(catalog.getString(R.string.library_empty), empty.getText().toString());

        // A single back press must remove both the library and the description beneath it.
        catalog.onBackPressed();
        idle();
        assertNull(catalog.getSupportFragmentManager().findFragmentByTag("my_lib"));
        assertNull(catalog.getSupportFragmentManager().findFragmentByTag("description_fragment"));
    }

    @Test
    public void menuOpensSettingsAboutOurAppsAndChecksForUpdates() throws Exception {
        StructuredCatalogActivity catalog = start().get();
        // getLatestDialog() is dereferenced, so startup must have created a dialog. The silent
        // check must have closed it again rather than leaving an error showing.
        assertFalse("the check at start is silent", ShadowDialog.getLatestDialog().isShowing());

        select(catalog, "Settings");
        // getNextStartedActivity takes the intent off the shadow's queue, so each select is
        // checked against its own start.
        assertEquals(SettingsActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        select(catalog, "About");
        assertEquals(AboutActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        select(catalog, "Our apps");
        assertEquals(OurAppsActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());

        // The manual check fails against the closed port and reports error_catalog in an alert.
        select(catalog, "Check for updates");
        assertEquals(catalog.getString(R.string.error_catalog), lastMessage());
    }

    @Test
    public void storedDamagedJournalIsReportedAndUninstalled() throws Exception {
        install("0001", 1f);
        ActivityController<StructuredCatalogActivity> controller = start();
        // The flag is written after start, and the pause/resume cycle makes the screen handle it.
        prefs().edit().putString("damaged_journal", "0001").commit();
        controller.pause().resume();
        idle();

        assertEquals(controller.get().getString(R.string.error_slide_damaged), lastMessage());
        // Handling the damaged journal sets its installed version to 0, deletes its folder and
        // clears the flag. As a result, the grid shows it as Free again.
        assertEquals(0f, prefs().getFloat("0001_installed_version", -1), 0);
        assertFalse(new File(CatalogFiles.dataDir, "0001").exists());
        assertFalse(prefs().contains("damaged_journal"));
        assertEquals("Free", shown(grid(controller.get().getWindow().getDecorView())).get("Flower Garden"));
    }

    @Test
    public void languageChangeReloadsTheCatalog() throws Exception {
        ActivityController<StructuredCatalogActivity> controller = start();
        prefs().edit().putString("app_language", "ru").commit();
        // The language change is noticed on resume and answered by starting the activity again.
        controller.pause().resume();

        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StructuredCatalogActivity.class.getName(), restart.getComponent().getClassName());
        // Robolectric records the restart intent without launching it, so the test builds the new
        // activity from that intent by hand.
        StructuredCatalogActivity reloaded = Robolectric.buildActivity(StructuredCatalogActivity.class, restart).setup().get();
        idle();
        assertEquals("ru", reloaded.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // catalogFileName("ru") names the per-language catalog file, which must now exist in the
        // data folder.
        assertTrue(new File(CatalogFiles.dataDir, CatalogFiles.catalogFileName("ru")).exists());
        // The reloaded grid is filled again and still lists Flower Garden as free.
        assertEquals("Free", shown(grid(reloaded.getWindow().getDecorView())).get("Flower Garden"));
    }
}

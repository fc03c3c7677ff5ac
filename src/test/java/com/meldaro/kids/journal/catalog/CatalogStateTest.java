/*
 * Robolectric tests of how journal states kept in the preferences appear on the catalog grid, in
 * the library and in the description's menu. Each test writes preference keys and data folders
 * before start(), then compares title-to-state maps or lists of menu titles. The keys used are
 * <id>_installed_version, <id>_purchased, pack<id>_purchased, <id>_promo and <id>_demo_installed.
 */
package com.meldaro.kids.journal.catalog;

import static com.meldaro.kids.journal.catalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.meldaro.disney.sofia.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the catalog screen's jobs rest on: journal states from the preferences, the library, the description's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class CatalogStateTest {

    @Before
    public void setUp() throws Exception {
        offline();
    }

    /**
     * Pairs the arguments into a map: journals("A", "x", "B", "y") gives {A=x, B=y}. A repeated
     * title keeps its later state, and an odd count throws on the last title. Map equality ignores
     * order, so the order of pairs does not matter to the assertions.
     */
    private static Map<String, String> journals(String... titlesAndStates) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < titlesAndStates.length; i += 2) {
            map.put(titlesAndStates[i], titlesAndStates[i + 1]);
        }
        return map;
    }

    @Test
    public void installedUpdateAndPurchasedStatesComeFromThePreferences() throws Exception {
        install("0001", 1f);
        // Version 0.5 is below the one the catalog lists, so House Colours shows Update available.
        install("0002", 0.5f);
        // With pack0001 bought and 0004 under promo, Park Picnic, Starry Night and the pack read
        // Purchased. The installed journals keep their install state.
        prefs().edit().putBoolean("pack0001_purchased", true).putBoolean("0004_promo", true).commit();
        StructuredCatalogActivity catalog = start().get();

        Map<String, String> shown = shown(grid(catalog.getWindow().getDecorView()));
        // The subscription entry is taken out because its text is not part of this check.
        shown.remove("Journal subscription");
        assertEquals(journals("Flower Garden", "Installed", "House Colours", "Update available",
                "Park Picnic", "Purchased", "Starry Night", "Purchased", "Colours and Picnic Pack", "Purchased"), shown);
    }

    @Test
    public void libraryHoldsInstalledJournalsAndPurchasedPacksAndFollowsAnUninstall() throws Exception {
        install("0001", 1f);
        install("0004", 1f);
        prefs().edit().putBoolean("pack0001_purchased", true).putBoolean("0004_purchased", true).commit();
        StructuredCatalogActivity catalog = start().get();
        // The activity's own floating button opens the library over the main grid.
        catalog.findViewById(R.id.fab).performClick();
        idle();
        Fragment library = catalog.getSupportFragmentManager().findFragmentByTag("my_lib");
        // The library lists the installed journals and the purchased pack. Park Picnic is covered
        // by the pack but not installed, so it is absent.
        assertEquals(journals("Flower Garden", "Installed", "Starry Night", "Installed", "Colours and Picnic Pack", "Purchased"),
                shown(grid(library.getView())));

        tap(grid(library.getView()), "Starry Night");
        // Delete from the description's menu uninstalls Starry Night. The same library fragment's
        // grid, read again, no longer lists it.
        select(catalog, "Delete");
        assertEquals(journals("Flower Garden", "Installed", "Colours and Picnic Pack", "Purchased"), shown(grid(library.getView())));
    }

    @Test
    public void descriptionMenuOffersWhatTheJournalsStateAllows() throws Exception {
        install("0002", 0.5f);
        // House Colours is bought and installed at an old version. Park Picnic has only its demo
        // installed.
        prefs().edit().putBoolean("0002_purchased", true).putBoolean("0003_demo_installed", true).commit();
        StructuredCatalogActivity catalog = start().get();

        Map<String, List<String>> menus = new LinkedHashMap<>();
        for (String title : new String[]{"Flower Garden", "House Colours", "Park Picnic", "Starry Night"}) {
            tap(grid(catalog.getWindow().getDecorView()), title);
            menus.put(title, usable(menu(catalog)));
            // Popping the description returns to the main grid, so the next tap finds its title
            // there; idle() finishes the pop.
            catalog.getSupportFragmentManager().popBackStack();
            idle();
        }
        // An uninstalled free journal offers only Download.
        assertEquals(Arrays.asList("Download"), menus.get("Flower Garden"));
        assertEquals(Arrays.asList("Reset progress", "Update", "Delete"), menus.get("House Colours"));
        // An installed demo of an unbought journal adds Delete demo next to Buy.
        assertEquals(Arrays.asList("Buy", "Delete demo"), menus.get("Park Picnic"));
        assertEquals(Arrays.asList("Buy"), menus.get("Starry Night"));
    }
}

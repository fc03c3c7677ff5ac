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
        install("0002", 0.5f);
        prefs().edit().putBoolean("pack0001_purchased", true).putBoolean("0004_promo", true).commit();
        StructuredCatalogActivity catalog = start().get();

        Map<String, String> shown = shown(grid(catalog.getWindow().getDecorView()));
        shown.remove("Journal subscription");
        assertEquals(journals("Sofia's Garden", "Installed", "Castle Colours", "Update available",
                "Royal Picnic", "Purchased", "Starry Night", "Purchased", "Princess Pack", "Purchased"), shown);
    }

    @Test
    public void libraryHoldsInstalledJournalsAndPurchasedPacksAndFollowsAnUninstall() throws Exception {
        install("0001", 1f);
        install("0004", 1f);
        prefs().edit().putBoolean("pack0001_purchased", true).putBoolean("0002_purchased", true).commit();
        StructuredCatalogActivity catalog = start().get();
        catalog.findViewById(R.id.fab).performClick();
        idle();
        Fragment library = catalog.getSupportFragmentManager().findFragmentByTag("my_lib");
        assertEquals(journals("Sofia's Garden", "Installed", "Starry Night", "Installed", "Princess Pack", "Purchased"),
                shown(grid(library.getView())));

        tap(grid(library.getView()), "Starry Night");
        select(catalog, "Delete");
        assertEquals(journals("Sofia's Garden", "Installed", "Princess Pack", "Purchased"), shown(grid(library.getView())));
    }

    @Test
    public void descriptionMenuOffersWhatTheJournalsStateAllows() throws Exception {
        install("0002", 0.5f);
        prefs().edit().putBoolean("0003_demo_installed", true).commit();
        StructuredCatalogActivity catalog = start().get();

        Map<String, List<String>> menus = new LinkedHashMap<>();
        for (String title : new String[]{"Sofia's Garden", "Castle Colours", "Royal Picnic", "Starry Night"}) {
            tap(grid(catalog.getWindow().getDecorView()), title);
            menus.put(title, usable(menu(catalog)));
            catalog.getSupportFragmentManager().popBackStack();
            idle();
        }
        assertEquals(Arrays.asList("Download"), menus.get("Sofia's Garden"));
        assertEquals(Arrays.asList("Reset progress", "Update", "Delete"), menus.get("Castle Colours"));
        assertEquals(Arrays.asList("Buy", "Delete demo"), menus.get("Royal Picnic"));
        assertEquals(Arrays.asList("Buy"), menus.get("Starry Night"));
    }
}

/*
 * Robolectric tests of the banner header above the main category grid. They run against the HTTP
 * server held in the server field inherited from ServerTest; one test stops it before start so
 * that no banners load. The three banners tested are of link, category and journal type, and
 * clicking each is followed through the intent, the pager or the description. The last test parses
 * a local XML file with Banner.load, without the server.
 */
package com.meldaro.kids.journal.catalog.main.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.main.HeaderGridView;
import com.meldaro.kids.journal.download.ServerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banner header of the main category, from the server's banner/android/en/banner.xml. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends ServerTest {

    @Test
    public void bannersOpenTheirLinkCategoryAndJournal() {
        StructuredCatalogActivity catalog = catalog();
        BannerView banners = find(catalog.getWindow().getDecorView(), BannerView.class);
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertEquals(3, banners.getAdapter().getCount());
        // The first banner has its image set as background.
        assertNotNull(banners.getChildAt(0).getBackground());
        HeaderGridView grid = catalog.findViewById(R.id.main_view_grid);
        // The child one row down starts at or below the bottom of child 0, so the header and the
        // grid rows do not overlap.
        assertTrue(grid.getChildAt(grid.getNumColumns()).getTop() >= grid.getChildAt(0).getBottom());

        banners.getChildAt(0).performClick();
        Intent link = shadowOf(catalog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link banner starts an ACTION_VIEW intent for its URL.
        assertEquals("https://www.example.com/", link.getDataString());

        banners.getChildAt(1).performClick();
        // The category banner moves the catalog pager to page 1.
        assertEquals(1, ((ViewPager) catalog.findViewById(R.id.catalog_pager)).getCurrentItem());

        banners.getChildAt(2).performClick();
        // The journal banner's description appears only after run() has let the queued work
        // finish.
        run();
        assertEquals("Flower Garden", ((TextView) catalog.findViewById(R.id.description_view)
                .findViewById(R.id.journal_title)).getText().toString());
    }

    @Test
    public void headerIsHiddenWhenNoBannersLoad() {
        // Stopped before the catalog starts, so the banner request fails and the header hides
        // itself.
        server.stop(0);
        StructuredCatalogActivity catalog = catalog();
        assertEquals(View.GONE, find(catalog.getWindow().getDecorView(), BannerView.class).getVisibility());
    }

    @Test
    public void bannersOfUnknownTypeAreKeptWithoutAType() throws Exception {
        // A temporary file read through a file: URI lets Banner.load be tested without the server.
        File xml = File.createTempFile("banner", ".xml");
        Files.write(xml.toPath(), ("<banners>\n <banner type=\"video\" data=\"v1\" img=\"v.png\"/>\n"
                + " <banner type=\"journal\" data=\"0002\" img=\"j.png\"/>\n</banners>").getBytes());

        List<Banner> banners = Banner.load(xml.toURI().toString());

        assertEquals(2, banners.size());
        // The unknown type "video" gives a null type, but the banner and its data are kept in file
        // order.
        assertNull(banners.get(0).type);
        assertEquals("v1", banners.get(0).data);
        assertEquals(Banner.BannerType.JOURNAL, banners.get(1).type);
        assertEquals("j.png", banners.get(1).image);
        // Deletes the temporary file; an earlier failed assertion leaves it behind.
        xml.delete();
    }
}

/*
 * Checks the splash screen's two ways into the catalog, a tap and its timer, by reading the intent
 * the splash starts. For the tap, the test also builds the catalog from that intent and checks its
 * tabs.
 */
package com.meldaro.kids.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs whatever is due on the main looper first, so an activity start posted there is recorded
     * before the intent is read.
     */
    private Intent nextActivity(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void tapOnSplashOpensCatalogWithItsCategoriesAsTabs() {
        // AsyncTask work runs at once on the calling thread, so catalog loading is done by the
        // time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash).performClick();
        Intent next = nextActivity(splash);
        assertEquals(StructuredCatalogActivity.class.getName(), next.getComponent().getClassName());
        // The tap also makes the splash finish itself as it opens the catalog.
        assertTrue(splash.isFinishing());

        // The catalog is built from the splash's own intent, the way the system would start it.
        StructuredCatalogActivity catalog = Robolectric.buildActivity(StructuredCatalogActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The strip's first child holds one TextView per tab, and the test expects exactly two.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) catalog.findViewById(R.id.catalog_pager_strip)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("All journals", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Games", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    @Test
    public void splashOpensCatalogAfterFiveSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No start after four seconds of looper time, then the catalog opens one second later, so
        // the splash delay is more than 4 s and at most 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(StructuredCatalogActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
    }
}

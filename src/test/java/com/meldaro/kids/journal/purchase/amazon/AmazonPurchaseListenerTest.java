/*
 * Tests AmazonPurchaseListener by feeding it response objects built in the test. The catalog
 * starts with AsyncTasks running at once, and the listener is attached to it and given its scheme.
 * The tests check three things: price data marks journals and updates the buy button; purchase
 * results run a pending callback a single time; and purchase updates mark journals, subscriptions
 * and their preference keys.
 */
package com.meldaro.kids.journal.purchase.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.Scheme;
import com.meldaro.kids.journal.util.ViewUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import b.a.a.a.d.a_2;
import b.a.a.a.d.b_2;
import b.a.a.a.d.d;
import b.a.a.a.d.e;
import b.a.a.a.d.f;
import b.a.a.a.d.h;

/** The listener as an Amazon build's catalog attaches it, fed the store's responses. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseListenerTest {

    private StructuredCatalogActivity catalog;
    private Scheme scheme;
    /**
     * Obtained through getInstance rather than built per test, so attachActivity and setScheme in
     * setUp are what bind it to the current catalog.
     */
    private final AmazonPurchaseListener listener = AmazonPurchaseListener.getInstance();

    @Before
    public void attachToCatalog() {
        // AsyncTask bodies run on submission, so the catalog's startup tasks are done when setup()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        catalog = Robolectric.buildActivity(StructuredCatalogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scheme = catalog.getScheme();
        listener.attachActivity(catalog);
        listener.setScheme(scheme);
    }

    /** The buy button of the journal's description, which the catalog's refresh rebinds. */
    private TextView buyButton(String id) {
        ViewUtils.showDescription(catalog.getSupportFragmentManager(), null, scheme.findInfoById(id));
        shadowOf(Looper.getMainLooper()).idle();
        return catalog.getSupportFragmentManager().findFragmentByTag("description_fragment").getView()
                .findViewById(R.id.journal_buy_button);
    }

    @Test
    public void productDataSetsThePricesTheCatalogShows() {
        TextView buy = buyButton("0003");
        // Only "0003" gets a price. "0004" is in the set passed third, and "0002" appears in
        // neither.
        listener.d(new b_2(Collections.singletonMap("0003", new a_2("$0.99")), b_2.a_2.SUCCESSFUL,
                Collections.singleton("0004")));
        // Idling lets the refresh the listener posts rebind the open description's button to the
        // given price string.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheme.findInfoById("0003").priceUpdated);
        assertFalse(scheme.findInfoById("0002").priceUpdated);
        assertEquals("$0.99", buy.getText().toString());
    }

    @Test
    public void aSuccessfulPurchaseRunsThePendingCallbackOnce() {
        int[] runs = {0};
        listener.setPendingCallback(() -> runs[0]++);
        // A FAILED result leaves the callback pending.
        listener.c(new d("r1", d.a_2.FAILED, new h("u")));
        assertEquals(0, runs[0]);
        listener.c(new d("r2", d.a_2.SUCCESSFUL, new h("u")));
        // SUCCESSFUL runs it. The later ALREADY_PURCHASED result does not run it again, so the
        // count stays 1.
        listener.c(new d("r3", d.a_2.ALREADY_PURCHASED, new h("u")));
        assertEquals(1, runs[0]);
    }

    @Test
    public void purchaseUpdatesMarkJournalsAndSubscriptionsPurchased() {
        TextView buy = buyButton("0003");
        // The journal bought on its own is read first, so the subscription leaves it unsubscribed.
        listener.a(new e(Arrays.asList(new f("0003_general"), new f("subs0001_en")), "r", e.a_2.SUCCESSFUL,
                new h("u"), false));
        // Idling lets the posted refresh rebind the buy button before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        JournalInfo bought = scheme.findInfoById("0003");
        JournalInfo covered = scheme.findInfoById("0004");
        assertTrue(bought.purchased && !bought.subscribed);
        assertTrue(covered.purchased && covered.subscribed);
        // The subscription's own entry is marked installed, and its purchase is saved under its id
        // plus "_purchased".
        assertTrue(scheme.findInfoById("subs0001_en").installed);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(catalog).getBoolean("subs0001_en_purchased", false));
        assertEquals("Download", buy.getText().toString());
    }
}

/*
 * Tests JournalPurchaser and PurchaseHelper directly, with a plain Activity as host and a counter
 * that records each run of the callback. The tests cover three rules: a purchase is ignored while
 * one is in progress; each result code of the finished listener either runs the callback, adds to
 * the purchase count in preferences, or does neither; and only one request code is handed on by
 * onActivityResult.
 */
package com.meldaro.kids.journal.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.purchase.JournalPurchaser.SetupFinishedListener;
import com.meldaro.kids.journal.purchase.JournalPurchaser.SetupFinishedListener.PurchaseFinishedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import b.e.a.a.f.f.b_2;
import b.e.a.a.f.f.c;
import b.e.a.a.f.f.e;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    private Activity activity;
    private PurchaseHelper purchases;
    private JournalPurchaser purchaser;
    /**
     * A one-element array, so the lambda below can change the count it captures.
     */
    private final int[] runs = {0};
    private final Runnable callback = () -> runs[0]++;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        purchases = new PurchaseHelper(activity);
        JournalInfo journal = new JournalInfo();
        journal.id = "0002";
        // The purchaser works on journal id "0002", the same id the later tests pass along.
        purchaser = new JournalPurchaser(purchases, journal);
    }

    @After
    public void resetStandIn() {
        // setPaid is static, so it is reset after each test to keep one test's value from reaching
        // the next.
        b_2.setPaid(false);
    }

    private long purchasesCounted() {
        // Read with default 0, so an absent key counts as no purchases.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong(activity.getString(R.string.key_number_of_purchases), 0);
    }

    @Test
    public void aTapWhileAPurchaseRunsIsIgnored() {
        b_2.setPaid(true);
        // Set by hand. While it is true, purchase() returns without running the callback.
        purchaser.inProgress = true;
        purchaser.purchase(callback);
        assertEquals(0, runs[0]);
        purchaser.inProgress = false;
        purchaser.purchase(callback);
        assertEquals(1, runs[0]);
        // A completed purchase leaves the flag cleared again.
        assertFalse(purchaser.inProgress);
    }

    @Test
    public void successCountsAlreadyOwnedOnlyRunsTheCallbackOtherFailuresNeither() {
        PurchaseFinishedListener finished =
                new PurchaseFinishedListener(new SetupFinishedListener(purchaser, new b_2(activity, ""), callback, "0002"));
        // Code 7 with no purchase object runs the callback but counts nothing. Code 0 with an
        // object for "0002" does both. Code 1 does neither, leaving 2 runs and 1 counted.
        finished.a(new c(7, "Item already owned"), null);
        assertEquals(1, runs[0]);
        assertEquals(0, purchasesCounted());
        finished.a(new c(0, "Success"), new e("0002"));
        assertEquals(2, runs[0]);
        assertEquals(1, purchasesCounted());
        finished.a(new c(1, "User canceled"), null);
        assertEquals(2, runs[0]);
        assertEquals(1, purchasesCounted());
    }

    @Test
    public void onlyRequest10001GoesToTheBillingHelper() {
        b_2 helper = new b_2(activity, "");
        // j is called with request code 10001 before the helper is installed.
        helper.j(activity, "0002", 10001, (result, purchase) -> { });
        purchases.setHelper(helper);
        // 10002 is not handed on and returns false. 10001 returns true. After dispose(), even
        // 10001 returns false.
        assertFalse(purchases.onActivityResult(10002, Activity.RESULT_OK, null));
        assertTrue(purchases.onActivityResult(10001, Activity.RESULT_OK, null));
        purchases.dispose();
        assertFalse(purchases.onActivityResult(10001, Activity.RESULT_OK, null));
    }
}

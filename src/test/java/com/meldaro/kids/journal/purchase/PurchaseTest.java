/*
 * Tests buying from a journal's description in a full catalog. AsyncTasks run at once, a local
 * HTTP server without handlers is the data URL, and b_2.setPaid and b_2.setBillingAvailable are
 * set per test and reset afterwards. Each test opens a description, taps its buy button and checks
 * the journal's flags, its preference keys, the button texts and the purchase count. The
 * subscription test also builds a second catalog to see what it reads back.
 */
package com.meldaro.kids.journal.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.ViewUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import b.e.a.a.f.f.b_2;

/** The buy button of a journal's description, through JournalPurchaser and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private HttpServer server;
    private StructuredCatalogActivity catalog;
    private SharedPreferences prefs;

    @Before
    public void openCatalog() throws Exception {
        // Runnable::run makes each AsyncTask body run on the submitting thread before submission
        // returns, so results are in place without a manual queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A content server on this machine that has no files: downloads find nothing and end.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        // Points the app at the port the server actually bound.
        ServerUrls.setDataUrl("http://localhost:" + server.getAddress().getPort() + "/data/");
        catalog = Robolectric.buildActivity(StructuredCatalogActivity.class).setup().get();
        // Idling lets the catalog's posted startup work run before the tests use getScheme().
        shadowOf(Looper.getMainLooper()).idle();
        prefs = PreferenceManager.getDefaultSharedPreferences(catalog);
    }

    @After
    public void resetStandIn() {
        // Both settings are static, so they go back to unpaid and available, and the server stops,
        // before the next test.
        b_2.setPaid(false);
        b_2.setBillingAvailable(true);
        server.stop(0);
    }

    private View describe(String id) {
        // showDescription adds the fragment, and idling commits that transaction so
        // findFragmentByTag can see it.
        ViewUtils.showDescription(catalog.getSupportFragmentManager(), null, catalog.getScheme().findInfoById(id));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = catalog.getSupportFragmentManager().findFragmentByTag("description_fragment");
        return fragment.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tapBuy(View description) {
        description.findViewById(R.id.journal_buy_button).performClick();
        // Idling lets the work the click posted update the views before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long purchasesCounted() {
        return prefs.getLong(catalog.getString(R.string.key_number_of_purchases), 0);
    }

    @Test
    public void buyingWithoutAStoreLeavesTheJournalUnpaid() {
        // setPaid is left false here, so the purchase does not complete.
        View description = describe("0003");
        tapBuy(description);
        JournalInfo journal = catalog.getScheme().findInfoById("0003");
        assertFalse(journal.purchased);
        // Purchases are stored under the journal id plus "_purchased", and here the key must be
        // absent, not just false.
        assertFalse(prefs.contains("0003_purchased"));
        assertEquals("1", text(description, R.id.journal_buy_button));
        assertEquals(View.VISIBLE, description.findViewById(R.id.journal_demo_button).getVisibility());
        assertEquals(0, purchasesCounted());
    }

    @Test
    public void paidPurchaseMarksTheJournalDropsItsDemoAndDownloadsIt() {
        // The demo flag is seeded so the test can see the purchase clear it.
        prefs.edit().putBoolean("0003_demo_installed", true).commit();
        View description = describe("0003");
        b_2.setPaid(true);
        tapBuy(description);
        assertTrue(catalog.getScheme().findInfoById("0003").purchased);
        assertTrue(prefs.getBoolean("0003_purchased", false));
        assertFalse(prefs.getBoolean("0003_demo_installed", true));
        assertEquals(View.GONE, description.findViewById(R.id.journal_demo_button).getVisibility());
        // Because AsyncTasks run at once, the download finishes within the tap and stores
        // installed version 1.0.
        assertEquals(1.0f, prefs.getFloat("0003_installed_version", 0), 0);
        assertEquals("Open", text(description, R.id.journal_buy_button));
        assertEquals(1, purchasesCounted());
    }

    @Test
    public void billingUnavailableShowsItsMessage() {
        View description = describe("0002");
        b_2.setBillingAvailable(false);
        tapBuy(description);
        // The latest dialog's message must equal the app's error_in_app_not_available string.
        assertEquals(catalog.getString(R.string.error_in_app_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(catalog.getScheme().findInfoById("0002").purchased);
    }

    @Test
    public void boughtSubscriptionOpensAndItsJournalsShowAsSubscribed() {
        View description = describe("subs0001_en");
        b_2.setPaid(true);
        tapBuy(description);
        assertTrue(prefs.getBoolean("subs0001_en_purchased", false));
        assertEquals("Open", text(description, R.id.journal_buy_button));

        // A second catalog is built so the check covers what is read back after the purchase, not
        // the first catalog's objects in memory.
        StructuredCatalogActivity again = Robolectric.buildActivity(StructuredCatalogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        JournalInfo journal = again.getScheme().findInfoById("0002");
        assertTrue(journal.purchased && journal.subscribed);
    }
}

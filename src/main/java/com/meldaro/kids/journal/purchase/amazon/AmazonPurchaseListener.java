/*
 * Singleton that receives responses through the b.a.a.a.a_2 callbacks and writes their results
 * into the current catalog Scheme. Product responses set prices, purchase responses run a pending
 * callback, and purchase update responses mark journals and packs as purchased, installed or
 * subscribed, saving the purchase flag in default shared preferences. setScheme and attachActivity
 * must be called before responses arrive, because the handlers use scheme, preferences and
 * catalogActivity without null checks. Handlers that change catalog data end with
 * updateCatalogView.
 */
package com.meldaro.kids.journal.purchase.amazon;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import b.a.a.a.b_2;
import b.a.a.a.d.d;
import b.a.a.a.d.e;
import b.a.a.a.d.f;
import b.a.a.a.d.i;

import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.entity.Scheme;
import com.meldaro.kids.journal.util.Logger;

import java.util.List;
import java.util.Map;

public class AmazonPurchaseListener implements b.a.a.a.a_2 {

    private static final Object lock = new Object();

    private static AmazonPurchaseListener instance;

    private StructuredCatalogActivity catalogActivity;
    private SharedPreferences preferences;

    private Scheme scheme;

    /**
     * Runs once, on the next purchase response with status SUCCESSFUL or ALREADY_PURCHASED, and is
     * then cleared; other statuses keep it waiting.
     */
    private Runnable pendingCallback;

    public static AmazonPurchaseListener getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AmazonPurchaseListener();
                }
            }
        }
        return instance;
    }

    private AmazonPurchaseListener() {
    }



    @Override
    public void b(i response) {
        Logger.logMessage("onUserDataResponse: onGetUserDataResponse: requestId (" + response.a() + ") userIdRequestStatus: " + response.b() + ")");
    }

    @Override
    public void d(b.a.a.a.d.b_2 response) {
        Logger.logMessage("onProductDataResponse: RequestStatus (" + response.b() + ")");
        for (Category category : scheme.categories) {
            applyPrices(response.a(), category.journalsInfo);
        }
        applyPrices(response.a(), scheme.subsAndPacks);
        for (String sku : response.c()) {
            Logger.logMessage("Unavailable sku: " + sku);
        }
        updateCatalogView();
    }

    @Override
    public void c(d response) {
        final String requestId = response.a().toString();
        final String userId = response.c().a();
        final d.a_2 status = response.b();

        Logger.logMessage("onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case ALREADY_PURCHASED:
                // Fall through
            case SUCCESSFUL:
                if (pendingCallback != null) {
                    pendingCallback.run();
                    pendingCallback = null;
                }
                break;
        }
    }

    @Override
    public void a(e response) {
        Logger.logMessage("onPurchaseUpdatesResponse: requestId (" + response.b()
                + ") purchaseUpdatesResponseStatus (" + response.c()
                + ") userId (" + response.d().a() + ")");

        // Only SUCCESSFUL is handled; any other status changes nothing and skips the view update.
        switch (response.c()) {
            case SUCCESSFUL:
                for (f receipt : response.a()) {
                    applyPurchaseUpdate(receipt);
                }
                if (response.e()) { //has more
                    b_2.b(false);
                }
                updateCatalogView();
                break;
        }
    }

    private void applyPurchaseUpdate(f receipt) {
        // Receipt codes may carry a _general suffix, so abc_general becomes abc before it is
        // matched against journal ids.
        String code = receipt.b().replace("_general", "");
        for (Category category : scheme.categories) {
            // Journals in the my_lib category are skipped in this loop and are marked here only
            // through a pack that contains them.
            if ("my_lib".equals(category.id)) {
                continue;
            }
            for (JournalInfo journal : category.journalsInfo) {
                if (!journal.isPackOrSubscription && journal.id.equals(code)) {
                    markPurchased(journal);
                }
            }
        }
        for (JournalInfo pack : scheme.subsAndPacks) {
            if (pack.id.equals(code)) {
                markPurchased(pack);
                pack.installed = true;
                for (JournalInfo journal : pack.journalsInfo) {
                    if (!journal.isPackOrSubscription && pack.isSubscription == Boolean.TRUE) {
                        // The journal's purchased flag is read before markPurchased below sets it,
                        // so a journal already bought on its own is not marked subscribed; the
                        // outcome therefore depends on the order of receipts in a response.
                        if (!journal.purchased) {
                            //Mark as subscribed
                            journal.subscribed = true;
                        }
                    } else {
                        //Remove subscribed state
                        journal.subscribed = false;
                    }
                    markPurchased(journal);
                }
            }
        }
    }

    private void markPurchased(JournalInfo journal) {
        journal.purchased = true;
        preferences.edit()
                .putBoolean(journal.id + "_purchased", true)
                .commit();
        // A stored version of 0, which is also the default when nothing is saved, means not
        // installed. With a stored 1.0 and a journal version of 1.2, installed and hasUpdate both
        // become true. hasUpdate is left as it was when the journal is not installed.
        float version = preferences.getFloat(journal.id + "_installed_version", 0);
        journal.installed = version != 0;
        if (journal.installed) {
            journal.hasUpdate = journal.version > version;
        }
    }

    public void attachActivity(StructuredCatalogActivity catalogActivity) {
        this.catalogActivity = catalogActivity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(catalogActivity);
    }

    private void updateCatalogView() {
        catalogActivity.sendMessageDelayed(1, 0);
    }

    /**
     * Journals missing from the price map keep their old price but get priceUpdated set to false.
     */
    private void applyPrices(Map<String, b.a.a.a.d.a_2> prices, List<JournalInfo> journals) {
        for (JournalInfo journal : journals) {
            boolean updated = false;
            if (prices.containsKey(journal.id)) {
                journal.price = prices.get(journal.id).a();
                updated = true;
            }
            journal.priceUpdated = updated;
        }
    }

    public void setPendingCallback(Runnable pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }

}

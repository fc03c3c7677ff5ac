/*
 * Starts the purchase of one journal, using the journal id as the product id. purchase builds a
 * b_2 object and hands a SetupFinishedListener to its u method; that listener's a callback then
 * calls m for subscription journals or j otherwise, passing a PurchaseFinishedListener. inProgress
 * blocks a second purchase until one of the listeners clears it. While a purchase runs, the b_2
 * object sits in the PurchaseHelper so that activity results with request code 10001 reach it, and
 * PurchaseFinishedListener removes it again.
 */
package com.meldaro.kids.journal.purchase;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.tracking.LaunchTracker;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.Logger;

import b.e.a.a.f.f.b_2;
import b.e.a.a.f.f.c;
import b.e.a.a.f.f.e;

public class JournalPurchaser {

    final JournalInfo journal;
    final PurchaseHelper activityHelper;
    /**
     * purchase reads this flag, and the listener callbacks write it when a purchase ends.
     */
    volatile boolean inProgress = false;

    public JournalPurchaser(PurchaseHelper activityHelper, JournalInfo journal) {
        this.activityHelper = activityHelper;
        this.journal = journal;
    }

    /**
     * A null callback is accepted and then nothing runs.
     */
    final void runCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    public void purchase(Runnable callback) {
        // The funnel event fires before the guard, so a repeated call during a purchase is still
        // counted.
        FirstLaunchFunnelImpl.getInstance().onPurchaseStart();
        if (inProgress) {
            return;
        }
        inProgress = true;

        final String sku = journal.id;

        b_2 iabHelper = new b_2(activityHelper.getActivity(),
            activityHelper.getActivity().getString(R.string.base64code));

        iabHelper.u(new SetupFinishedListener(this, iabHelper, callback, sku));
    }


    static class SetupFinishedListener implements b_2.d {

        final JournalPurchaser purchaser;
        final b_2 iabHelper;
        final Runnable callback;
        final String productId;

        SetupFinishedListener(JournalPurchaser purchaser,
                              b_2 iabHelper,
                              Runnable callback,
                              String productId) {
            this.purchaser = purchaser;
            this.iabHelper = iabHelper;
            this.callback = callback;
            this.productId = productId;
        }

        @Override
        public void a(c result) {
            if (result.d()) {
                try {
                    purchaser.activityHelper.setHelper(iabHelper);
                    PurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener(this);
                    try {
                        // Only an isSubscription of Boolean.TRUE picks m, and null or false picks
                        // j. The request code 10001 must match the one that
                        // PurchaseHelper.onActivityResult checks.
                        if (purchaser.journal != null && Boolean.TRUE.equals(purchaser.journal.isSubscription)) {
                            iabHelper.m(purchaser.activityHelper.getActivity(), productId, 10001, mPurchaseFinishedListener);
                        } else {
                            iabHelper.j(purchaser.activityHelper.getActivity(), productId, 10001, mPurchaseFinishedListener);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } catch (IllegalStateException e) {
                    AppUtils.trackEvent(purchaser.activityHelper.getActivity(), "catalog", "buy_journal_error", "Exception: " + e.getMessage());
                    purchaser.inProgress = false;
                    Logger.logMessage(e.getMessage());
                }
            } else {
                AppUtils.trackEvent(purchaser.activityHelper.getActivity(), "catalog", "buy_journal_error", "Setup failure: " + result.a());
                purchaser.inProgress = false;
                AppUtils.showError(purchaser.activityHelper.getActivity(), result.b(), false);
            }
        }

        static class PurchaseFinishedListener implements b_2.c {

            final SetupFinishedListener setupListener;

            PurchaseFinishedListener(SetupFinishedListener setupListener) {
                this.setupListener = setupListener;
            }

            @Override
            public void a(c result, e info) {

                // Whatever the result, c is called on the helper first, and inProgress and the
                // stored helper are cleared before the result is examined.
                try {
                    setupListener.iabHelper.c();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                setupListener.purchaser.inProgress = false;
                setupListener.purchaser.activityHelper.setHelper(null);

                // The callback runs when result.c() is false or result.b() is 7, but the success
                // events need result.b() to be 0. So a 7 runs the callback without success
                // tracking, and any other failing result only records an error.
                if (!result.c() || result.b() == 7) {

                    if (result.b() == 0) {
                        AppUtils.trackEvent(setupListener.purchaser.activityHelper.getActivity(), "catalog",
                                "buy_journal_success", AppUtils.joinNames(setupListener.purchaser.journal.id, setupListener.purchaser.journal.title));
                        FirstLaunchFunnelImpl.getInstance().onPurchaseSuccess();
                        LaunchTracker.trackPurchase(setupListener.purchaser.activityHelper.getActivity());
                    }

                    setupListener.purchaser.runCallback(setupListener.callback);
                } else {
                    AppUtils.trackEvent(setupListener.purchaser.activityHelper.getActivity(), "catalog", "buy_journal_error", "Failure: " + result.a());
                }
            }
        }
    }
}

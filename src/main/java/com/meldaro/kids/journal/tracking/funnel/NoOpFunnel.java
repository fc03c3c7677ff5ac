/*
 * Every callback has an empty body, so code can report funnel steps before tracking is set up
 * without checking for null. The class keeps no state, so one instance can serve every caller.
 */
package com.meldaro.kids.journal.tracking.funnel;

/**
 * The listener handed out before FirstLaunchFunnelImpl.init(): it records nothing.
 */
public class NoOpFunnel implements FirstLaunchListener {
    /**
     * Each override returns at once; nothing is stored or sent.
     */
    @Override
    public void onAppStart() {
    }

    @Override
    public void onCatalogInitSuccess() {
    }

    @Override
    public void onCatalogInitFailed() {
    }

    @Override
    public void onCatalogDownloadStart() {
    }

    @Override
    public void onCatalogDownloadSuccess() {
    }

    @Override
    public void onDescriptionView() {
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onJournalDownloadSuccess() {
    }

    @Override
    public void onJournalView() {
    }

    @Override
    public void onPurchaseStart() {
    }

    @Override
    public void onPurchaseSuccess() {
    }
}

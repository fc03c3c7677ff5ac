/*
 * Callers report each funnel step through its own method. NoOpFunnel implements every method, so a
 * step added here must also be added there before the code compiles.
 */
package com.meldaro.kids.journal.tracking.funnel;

/**
 * Steps of the first-launch funnel, in the order the app reaches them.
 */
public interface FirstLaunchListener {
    void onAppStart();

    void onCatalogInitSuccess();

    /**
     * The only failure step; every other step reports that something started or succeeded.
     */
    void onCatalogInitFailed();

    void onCatalogDownloadStart();

    void onCatalogDownloadSuccess();

    void onDescriptionView();

    void onDownloadStart();

    void onJournalDownloadSuccess();

    void onJournalView();

    void onPurchaseStart();

    void onPurchaseSuccess();
}

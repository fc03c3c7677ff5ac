/*
 * Reports first-launch funnel steps as analytics events, each with category first, action launch
 * and a step-numbered label. init creates the single instance and at once reports the app start
 * step. Until then, or after reset, getInstance returns a NoOpFunnel instead. reset followed by
 * init starts the funnel again and reports app start once more.
 */
package com.meldaro.kids.journal.tracking.funnel;

import android.content.Context;

import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.Logger;

public class FirstLaunchFunnelImpl implements FirstLaunchListener {
    private Context context;
    private static FirstLaunchFunnelImpl instance;

    private FirstLaunchFunnelImpl(Context context) {
        this.context = context;
    }

    public static FirstLaunchListener getInstance() {
        // A new NoOpFunnel is created on each call while uninitialized.
        return isInitialized() ? instance : new NoOpFunnel();
    }

    public static void init(Context context) {
        // A second init keeps the first context and only logs, so the start step is reported once
        // per initialization.
        if (!isInitialized()) {
            instance = new FirstLaunchFunnelImpl(context);
            instance.onAppStart();
        } else {
            Logger.logMessage("FirstLaunchFunnel instance already initialized!!");
        }
    }

    private static boolean isInitialized() {
        return instance != null;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Labels begin with their step number, from 1 for app start to 9 for journal view, and the two
     * catalog initialize outcomes share 3_1.
     */
    private void track(String key) {
        AppUtils.trackEvent(context, "first", "launch", key);
    }

    @Override
    public void onPurchaseStart() {
        track("7_first_launch_journal_purchase_start");
    }

    @Override
    public void onDownloadStart() {
        track("5_first_launch_journal_download_start");
    }

    @Override
    public void onDescriptionView() {
        track("4_first_launch_description_view");
    }

    @Override
    public void onPurchaseSuccess() {
        track("8_first_launch_journal_purchase_success");
    }

    @Override
    public void onCatalogDownloadStart() {
        track("2_first_launch_catalog_download_start");
    }

    @Override
    public void onJournalDownloadSuccess() {
        track("6_first_launch_journal_download_success");
    }

    @Override
    public void onJournalView() {
        track("9_first_launch_journal_view");
    }

    @Override
    public void onCatalogDownloadSuccess() {
        track("3_first_launch_catalog_download_success");
    }

    @Override
    public void onCatalogInitFailed() {
        track("3_1_first_launch_catalog_initialize_failed");
    }

    @Override
    public void onCatalogInitSuccess() {
        track("3_1_first_launch_catalog_initialize_success");
    }

    public void onAppStart() {
        track("1_first_launch_start_app");
    }

}

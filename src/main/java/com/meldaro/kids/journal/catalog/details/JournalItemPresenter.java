/*
 * Binds one JournalInfo to the views of a catalog item and handles taps on them. bind() fills the
 * icon, title and price state. Only when withDescription(true) was called first does it also fill
 * the description, the main action button, an optional demo or online button and the size line.
 * Taps lead to opening, online play, purchase or download, all through the DownloadManager
 * singleton. Each progress listener is kept in a static map keyed by its button, so a later bind
 * of that button can detach it. A finished install stores "<id>_installed_version" in the default
 * SharedPreferences and makes the activity, which must be a StructuredCatalogActivity, refresh its
 * categories.
 */
package com.meldaro.kids.journal.catalog.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.analytics.android.core.Analytics;
import lib.locale.LocaleHelper;
import lib.common.app.base.util.NetworkUtils;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.tracking.funnel.FirstLaunchFunnelImpl;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.description.DescriptionFragment;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.download.DownloadManager;
import com.meldaro.kids.journal.download.DownloadTask;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.purchase.JournalPurchaser;
import com.meldaro.kids.journal.purchase.amazon.AmazonPurchaseListener;
import com.meldaro.kids.journal.sound.podcasts.PodcastPlayerActivity;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.IconLoadTask;
import com.meldaro.kids.journal.util.JournalFiles;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.util.ViewUtils;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Map;

public class JournalItemPresenter {
    private Activity activity;
    private JournalInfo journal;
    private JournalItemViewHolder views;

    private boolean showSize;
    private boolean descriptionVisible = false;

    /**
     * The map is static and so shared by every presenter. When a row view is rebound to another
     * journal, the new presenter finds the listener that the previous one attached to the same
     * button and removes it.
     */
    private static Map<View, DownloadTask.DownloadListener> pendingCallbacks
            = new HashMap<View, DownloadTask.DownloadListener>();

    private DownloadManager downloadManager;

    public JournalItemPresenter(Activity activity,
                                JournalInfo journal,
                                JournalItemViewHolder views,
                                boolean showSize) {
        this.activity = activity;
        this.journal = journal;
        this.views = views;
        this.showSize = showSize;

        this.downloadManager = DownloadManager.getInstance();
    }


    /**
     * DownloadStatusCallback runs this action when the main journal finishes downloading; it
     * switches the row to its installed state.
     */
    private Runnable onInstalledRunnable = new Runnable() {
        @Override
        public void run() {
            views.buyButton.setText(activity.getString(R.string.catalog_action_open));
            views.priceView.setText(activity.getString(R.string.catalog_state_installed));
            notifyCatalogChanged();
        }
    };

    /**
     * Stores the downloaded version as a float; checkOnlineAndOpen and buyJournal treat a nonzero
     * stored value as already downloaded. The in-memory flags are updated so that the next bind
     * shows the open action instead of download.
     */
    private DownloadTask.DownloadListenerAdapter installedCallback = new DownloadTask.DownloadListenerAdapter() {
        @Override
        public void onComplete() {
            FirstLaunchFunnelImpl.getInstance().onJournalDownloadSuccess();
            getPrefs().edit()
                    .putFloat(journal.id + "_installed_version", journal.version).apply();

            journal.installed = true;
            journal.hasUpdate = false;
        }
    };

    private void notifyCatalogChanged() {
        ((StructuredCatalogActivity)activity).refreshCategories();
    }

    /**
     * Does nothing for a button with no registered listener. Otherwise the listener is removed
     * from every download, not only from this journal's.
     */
    private void unbindCallback(TextView button) {
        if (pendingCallbacks.containsKey(button)) {
            downloadManager.removeListenerFromAll(pendingCallbacks.get(button));
            pendingCallbacks.remove(button);
        }
    }

    private void loadSize(String id) {
        // Packs and subscriptions have no size line.
        if (journal.isPackOrSubscription) {
            views.sizeView.setVisibility(View.GONE);
        } else {
            views.sizeView.setVisibility(View.VISIBLE);
            if (NetworkUtils.isConnected(activity) || journal.installed) {
                downloadManager.loadJournalSize(id, journal.installed, sizeCallback);
            } else {
                sizeCallback.onTotalSize(0);
            }
        }
    }

    public void bind() {
        // Built-in journals ship their icon as a drawable named "<id>_icon", resolved by name at
        // runtime. The others load it asynchronously by id and current language.
        if (journal.isProgrammatical) {
            int resId = activity.getResources().getIdentifier(journal.id + "_icon",
                    "drawable", activity.getPackageName());
            views.icon.setImageResource(resId);
        } else {
            AppUtils.executeTask(new IconLoadTask(views.icon), journal.id, LocaleHelper.getLanguage(activity));
        }

        views.titleView.setText(journal.title);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while this journal is downloading; DownloadStatusCallback also
                // keeps the button disabled then.
                if (downloadManager.isDownloading(journal.id)) {
                    return;
                }

                // The branch order matters. Installed wins over everything, a free ad-supported
                // journal is played online, and a paid unpurchased one is bought. The rest, free
                // without ad support or already purchased, are downloaded.
                if (journal.installed) {
                    String action = v instanceof ImageView ? "open_journal_icon" : "open_journal";
                    AppUtils.trackEvent(activity, "catalog", action, AppUtils.joinNames(journal.id, journal.title));
                    openJournal();
                } else if (JournalFiles.isFree(journal) && Boolean.TRUE.equals(journal.adSupport)) {
                    checkOnlineAndOpen(journal, views.buyButton);
                } else if (!JournalFiles.isFree(journal) && !journal.purchased) {
                    AppUtils.trackEvent(activity, "catalog", "buy_journal_click",
                            AppUtils.joinNames(journal.id, journal.title));
                    buyJournal();
                } else { // download free or purchased journal
                    String eventId = JournalFiles.isFree(journal) ? "download_journal_free" : "download_journal_purchased";
                    AppUtils.trackEvent(activity, "catalog", eventId, AppUtils.joinNames(journal.id, journal.title));

                    // Set in memory before downloading so later binds treat the journal as owned;
                    // for example isDemoAvailable turns false and the demo button is hidden.
                    journal.purchased = true;
                    download(journal.id, views.buyButton);
                }
            }

        };

        // Default color for prices; the installed and purchased states below override it with the
        // theme primary color.
        views.priceView.setTextColor(activity.getResources().getColor(R.color.buy_button));

        if (journal.installed) {
            // Only installed single journals open from an icon tap; the click listener reports
            // such taps as "open_journal_icon".
            if (!journal.isPackOrSubscription) {
                views.icon.setOnClickListener(clickListener);
            }
            views.priceView.setTextColor(getThemeColor(R.attr.colorPrimary));
            views.priceView.setText(journal.hasUpdate ? R.string.catalog_state_has_update :
                    (journal.isPackOrSubscription ? R.string.catalog_state_purchased : R.string.catalog_state_installed));
        } else {
            views.icon.setClickable(false);
            if (JournalFiles.isFree(journal)) {
                views.priceView.setText(R.string.catalog_state_free);
            } else if (!journal.purchased) {
                views.priceView.setText(getPrice());
            } else { // not installed, but purchased
                views.priceView.setTextColor(getThemeColor(R.attr.colorPrimary));
                views.priceView.setText(journal.subscribed ? R.string.catalog_state_subscribed
                        : R.string.catalog_state_purchased);
            }
        }

        // Detaching comes before any early return, so a recycled row never keeps showing the
        // progress of the journal it showed before.
        unbindCallback(views.buyButton);
        unbindCallback(views.demoButton);

        // Overrides whichever price or state text was set above.
        if (FeatureFlags.isPriceHidden()) {
            views.priceView.setText("...");
            views.priceView.setGravity(Gravity.RIGHT);
        }

        // Compact row: no action buttons, no download listeners and no size lookup, with the price
        // line as the only status.
        if (!descriptionVisible) {
            views.descriptionView.setVisibility(View.GONE);
            views.buyButton.setVisibility(View.GONE);
            views.demoButton.setVisibility(View.GONE);
            return;
        }

        // With the description shown, the button label carries the state instead of the price
        // line.
        views.priceView.setVisibility(View.GONE);

        // The stored description holds literal backslash-n sequences, which become real line
        // breaks here.
        String desc = journal.longDescription == null ? "" : journal.longDescription.replace("\\n", "\n");
        views.descriptionView.setText(desc);

        TextView button = views.buyButton;

        // Owned or free journals get the theme-colored pressed/normal background; the others keep
        // the buy selector.
        if (journal.installed || journal.purchased || JournalFiles.isFree(journal) ) {
            ViewUtils.setBackgroundCompat(button, createButtonBackground());
        } else {
            button.setBackgroundResource(R.drawable.button_buy_selector);
        }


        button.setOnClickListener(clickListener);

        if (journal.installed) {
            button.setText(journal.hasUpdate ? R.string.catalog_action_update : R.string.catalog_action_open);
        } else if (downloadManager.isDownloading(journal.id)) {
            CharSequence status = downloadManager.getStatusText(journal.id);
            // A finished download can still report as downloading, with the status
            // "completed".
            if (status.equals("completed")) {
                button.setText(R.string.catalog_action_open);
            } else {
                button.setText(ViewUtils.getDownloadStateText(activity, status.toString()));
            }

            DownloadStatusCallback callback = new DownloadStatusCallback(views.buyButton, onInstalledRunnable);
            downloadManager.addListener(callback, journal.id);

            pendingCallbacks.put(button, callback);

        } else if (journal.isPackOrSubscription && journal.purchased) { // purchased packs and subscriptions
            button.setText(R.string.catalog_action_open);
        } else {
            button.setText(JournalFiles.isFree(journal) || journal.purchased ? getString(R.string.catalog_action_download) : getPrice());
        }

        ViewUtils.setBackgroundCompat(views.demoButton, createButtonBackground());
        // A paid, unpurchased, ad-supported journal offers online play on the secondary button.
        // Otherwise a demo is offered only when isDemoAvailable allows it.
        if (!journal.purchased && !JournalFiles.isFree(journal) && Boolean.TRUE.equals(journal.adSupport)) {
            showOnlineButton();
        } else if (isDemoAvailable()) {
            showDemoButton();
        } else {
            views.demoButton.setVisibility(View.GONE);
        }

        String sizePrefix = activity.getResources().getString(R.string.catalog_size);
        // Placeholder text until sizeCallback replaces it with the size or the not-available
        // message.
        views.sizeView.setText(sizePrefix + ": " + activity.getResources().getString(R.string.catalog_size_calc)); //set some size while not loaded

        if (showSize) {
           views.sizeView.setVisibility(View.VISIBLE);
            loadSize(journal.id);
        } else {
            views.sizeView.setVisibility(View.GONE);
        }
    }

    /**
     * The demo is a separate catalog entry whose id is journal.demo. Its installed state is a
     * boolean "<demo id>_installed" preference, not the float version key used for full journals.
     */
    private void showDemoButton() {
        TextView button = views.demoButton;
        final String id = journal.demo;
        button.setText(R.string.catalog_button_demo);
        button.setVisibility(View.VISIBLE);

        // Restores the demo label once the demo download completes.
        final Runnable demoAction = new Runnable() {
            @Override
            public void run() {
                button.setText(activity.getString(R.string.catalog_button_demo));
            }
        };

        // As with the main button, a running demo download is re-attached so progress keeps
        // showing after a rebind.
        if (downloadManager.isDownloading(id)) {
            CharSequence status = downloadManager.getStatusText(id);
            if (status.equals("completed")) {
                button.setText(R.string.catalog_button_demo);
            } else {
                button.setText(ViewUtils.getDownloadStateText(activity, status.toString()));
            }

            DownloadStatusCallback callback = new DownloadStatusCallback(button, demoAction);
            downloadManager.addListener(callback, id);

            pendingCallbacks.put(button, callback);
        } else {
            button.setText(R.string.catalog_button_demo);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadManager.isDownloading(id)) {
                    //do nothing, click disabled while downloading
                } else {
                    if (getPrefs().getBoolean(id + "_installed", false)) {
                        launchJournal(id, false);
                    } else {
                        // commit() writes the flag synchronously, so a tap right after completion
                        // finds the demo installed and launches it without ads.
                        downloadWithProgress(id, button, demoAction, new DownloadTask.DownloadListenerAdapter() {
                            @Override
                            public void onComplete() {
                                getPrefs().edit().putBoolean(id + "_installed", true).commit();
                            }
                        });
                    }
                }
            }
        });
    }

    private void showOnlineButton() {
        final TextView button = views.demoButton;

        button.setText(R.string.catalog_button_online);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap logs two events, one for the button and one for the free online mode.
                AppUtils.trackEvent(activity, "catalog", "online", "click_online_button");

                AppUtils.trackEvent(activity, "catalog", "online", "click_online_free");
                // The demo button itself shows the progress of the online download.
                checkOnlineAndOpen(journal, button);
            }
        });
    }

    /**
     * Example: demo "abc_demo", not purchased and not installed gives true. Once the download
     * branch of the click handler sets purchased, it gives false and the demo button is hidden.
     */
    private boolean isDemoAvailable() {
        return StringUtils.isNotBlank(journal.demo) && !journal.purchased && !journal.installed;
    }

    private DownloadTask.DownloadListenerAdapter sizeCallback = new DownloadTask.DownloadListenerAdapter() {
        @Override
        public void onTotalSize(long bytes) {
            StringBuilder sb = new StringBuilder(activity.getResources().getString(R.string.catalog_size))
                    .append(": ");

            if (NetworkUtils.isConnected(activity) || journal.installed) {
                sb.append(formatSize(bytes));
            } else {
                sb.append(activity.getResources().getString(R.string.error_size_not_available));
            }

            views.sizeView.setText(sb.toString());
        }
    };

    private void download(final String id, final TextView button) {
        downloadWithProgress(id, button, onInstalledRunnable, installedCallback);
    }

    /**
     * Listeners are attached only after startDownload reports success. On false nothing is
     * registered, the button text stays as it was and downloadListener gets onError, so a
     * caller's progress dialog is dismissed. The DownloadStatusCallback constructor disables the
     * button until completion or error.
     */
    private void downloadWithProgress(String id, TextView button, Runnable onComplete,
                                      DownloadTask.DownloadListenerAdapter downloadListener) {
        // Counted as a start even when scheduling fails below.
        FirstLaunchFunnelImpl.getInstance().onDownloadStart();
        if (!downloadManager.startDownload(activity, id)) { // failed to schedule download
            downloadListener.onError(null);
            return;
        }

        // Shows the status right after scheduling, before the first progress event arrives.
        CharSequence status = downloadManager.getStatusText(id);
        button.setText(ViewUtils.getDownloadStateText(activity, status.toString()));

        DownloadStatusCallback callback = new DownloadStatusCallback(button, onComplete);
        downloadManager.addListener(callback, id);

        // Only the status callback is stored under the button, so that is the listener
        // unbindCallback detaches on the next bind.
        pendingCallbacks.put(button, callback);
        downloadManager.addListener(downloadListener, id);

        // Asks the activity to refresh its categories once the download is scheduled.
        notifyCatalogChanged();
    }

    private void openJournal() {
        // The podcast flag takes precedence over every kind of journal.
        if (FeatureFlags.isPodcastEnabled()) {
            Intent intent = new Intent(activity, PodcastPlayerActivity.class);
            intent.putExtra("journal_id", journal.id);
            activity.startActivity(intent);
        } else if (journal.isPackOrSubscription) {
            // For packs and subscriptions the library is shown instead, and any open description
            // fragment is flagged for destruction.
            StructuredCatalogActivity catalogActivity = (StructuredCatalogActivity) activity;

            DescriptionFragment fragment =
                    (DescriptionFragment) catalogActivity.getSupportFragmentManager().findFragmentByTag("description_fragment");
            if (fragment != null) {
                fragment.setToBeDestroyed(true);
            }

            catalogActivity.showMyLib(views.buyButton);
        } else if (journal.hasUpdate) {
            new AlertDialog.Builder(activity)
                    .setTitle(journal.title)
                    .setItems(new String[] {
                            activity.getString(R.string.catalog_action_open),
                            activity.getString(R.string.catalog_action_update)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 is open. Item 1 is update: it removes the installed
                                    // copy and downloads it again, and installedCallback marks it
                                    // installed once more.
                                    switch (which) {
                                        case 0:
                                            launchJournal(journal.id, JournalFiles.isFree(journal) && Boolean.TRUE.equals(journal.adSupport));
                                            break;
                                        case 1:
                                            CatalogFiles.uninstallJournal(journal, getPrefs());

                                            download(journal.id, views.buyButton);
                                            break;
                                    }
                                }
                            })
                    .setCancelable(true)
                    .create()
                    .show();
        } else {
            // Ad mode applies only to free, ad-supported journals.
            launchJournal(journal.id, JournalFiles.isFree(journal) && Boolean.TRUE.equals(journal.adSupport));
        }
    }

    private void launchJournal(String id, boolean isAdSupportJournal) {
        ViewUtils.openJournal(activity, id, isAdSupportJournal, true);
    }

    private void checkOnlineAndOpen(final JournalInfo info, final TextView button) {
        // Nothing happens here when the connection check fails.
        if (AppUtils.checkConnectionWithMessage(activity, R.string.dialog_online_error)) {
            // A nonzero stored version means this journal's content was already downloaded, so it
            // launches straight away in ad-supported mode.
            boolean hasDemoSampleInstalled =  getPrefs().getFloat(info.id + "_installed_version", 0) != 0;
            if (hasDemoSampleInstalled) {
                launchJournal(info.id, true);
            } else {
                startDownload(button, info);
            }
        }
    }

    /**
     * The listener below dismisses the progress dialog shown here on completion or error. That
     * includes the immediate error downloadWithProgress reports when scheduling fails.
     */
    private void startDownload(final TextView button, final JournalInfo info) {
        final String id = info.id;
        Bundle bundle = new Bundle();
        bundle.putString("journal_id", id);
        activity.showDialog(StructuredCatalogActivity.DIALOG_ONLINE_DOWNLOAD, bundle);
        downloadWithProgress(id, button, new Runnable() {
                    @Override
                    public void run() {
                        // Free journals end up installed; paid ones only got online content, so
                        // the button goes back to its online label.
                        if (JournalFiles.isFree(info)) {
                            onInstalledRunnable.run();
                        } else {
                            button.setText(R.string.catalog_button_online);
                        }
                    }
                }, new DownloadTask.DownloadListenerAdapter() {
                    @Override
                    public void onError(String errorText) {
                        dismissProgressDialog();
                        button.setText(R.string.catalog_button_online);
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        // Example: a free ad-supported journal is recorded as installed through
                        // installedCallback; a paid one just stores its version and opens at once
                        // in ad mode.
                        if (JournalFiles.isFree(info)) {
                            installedCallback.onComplete();
                        } else {
                            getPrefs().edit().putFloat(id + "_installed_version", info.version).commit();
                            launchJournal(id, true);
                        }
                    }

                    private void dismissProgressDialog() {
                        // dismissDialog throws when no dialog with that id is currently managed,
                        // for example after it was already dismissed, so any exception is ignored.
                        try {
                            activity.dismissDialog(StructuredCatalogActivity.DIALOG_ONLINE_DOWNLOAD);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
    }

    private void buyJournal() {
        // Runs after a successful purchase from either store.
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                AppUtils.markPurchased(journal, activity);

                ViewUtils.setBackgroundCompat(views.buyButton, createButtonBackground());

                // Single journals drop their demo: the demo button is hidden, a running demo
                // download is cancelled and the demo is marked uninstalled.
                if (!journal.isPackOrSubscription) {
                    views.demoButton.setVisibility(View.GONE);
                    if (downloadManager.isDownloading(journal.demo)) {
                        downloadManager.cancelDownload(journal.demo);
                    }

                    CatalogFiles.markUninstalled(journal.demo, getPrefs());

                    // With no version recorded yet, the full journal is downloaded, and
                    // onInstalledRunnable sets the installed state when that completes.
                    if (getPrefs().getFloat(journal.id + "_installed_version", 0f) == 0) {
                        download(journal.id, views.buyButton);
                        return;
                    }
                }

                // Reached by packs, or by journals already downloaded (for example through online
                // play): they are marked installed at once without downloading.
                installedCallback.onComplete();
                onInstalledRunnable.run();
                views.priceView.setText(activity.getString(R.string.catalog_state_purchased));
            }
        };

        // With neither store, the tap does nothing.
        if (AppUtils.isGooglePlayStore()) {
            JournalPurchaser purchaser =
                    new JournalPurchaser(((StructuredCatalogActivity) activity).getBillingHelper(), journal);
            purchaser.purchase(onComplete);
        } else if (AppUtils.isAmazonStore()) {
            // The completion runnable is held on the shared Amazon listener until that store
            // reports the purchase result.
            AmazonPurchaseListener.getInstance().setPendingCallback(onComplete);
            Analytics.trackPurchase(journal.id);
        }
    }

    /**
     * Values under 1024 in magnitude are printed as raw bytes. Otherwise the value is divided by
     * 1024 while it is 999950 or more, stepping through k, M, G and so on, and a final division
     * prints one decimal. Example: 1536 skips the loop and gives "1.5 kB". 5000000 becomes 4882
     * after one truncating division and gives "4.8 MB".
     */
    private static String formatSize(long size) {
        long kilobyte = 1024;

        if ((size > -kilobyte) && (size < kilobyte)) {
            return size + " B";
        }

        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while ((size <= -999950) || (size >= 999950)) {
            size /= 1024;
            ci.next();
        }
        return String.format("%.1f %cB", (double)size / 1024, ci.current());
    }

    private int getThemeColor(int attrId) {
        return ViewUtils.resolveThemeColor(activity, attrId);
    }

    /**
     * Creates state list drawable with 'highlight' color for pressed state
     * and 'primary' color otherwise
     */
    private Drawable createButtonBackground() {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getThemeColor(R.attr.colorControlHighlight)));

        bg.addState(new int[]{},
                new ColorDrawable(getThemeColor(R.attr.colorPrimary)));

        return bg;
    }

    private String getPrice() {
        return journal.price;
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    /**
     * The activity's default preferences hold every install flag and version used here.
     */
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Must be called before bind, which reads the flag; returns this for chaining.
     */
    public JournalItemPresenter withDescription(boolean visible) {
        this.descriptionVisible = visible;
        return this;
    }
}

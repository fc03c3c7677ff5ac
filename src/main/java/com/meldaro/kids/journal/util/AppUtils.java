/*
 * Static helpers shared across the app. They show error dialogs and toasts, run AsyncTasks in
 * parallel where possible, probe URLs with HEAD requests, build banner and promo URLs from the
 * configured store and current language, and open links with a store-to-web fallback. They also
 * read the sound and crash-report preferences, record purchase flags in default SharedPreferences
 * and on the JournalInfo tree, restart an activity, and vibrate. The store-dependent helpers all
 * read ProductConstants.defaultStore.
 */
package com.meldaro.kids.journal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.server.ServerUrls;

import lib.common.app.base.store.StoreType;
import lib.locale.LocaleHelper;
import lib.common.app.base.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class AppUtils {

    /**
     * Error code 3 shows a dialog, but only when not called from the background, and a
     * BadTokenException from a window that is already gone is swallowed. Every other code shows a
     * long toast.
     */
    public static void showError(Context context, int errorCode, final boolean fromBackground) {
        if (errorCode == 3) {
            if (!fromBackground) {
                try {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.error_in_app_not_available)
                            .setNegativeButton(R.string.button_close, null)
                            .create().show();
                }
                catch (WindowManager.BadTokenException ignored) {
                    // ignore
                }
            }
        }
        else {
            // отображаем сообщение о том, что нет аккаунта google
            Toast.makeText(context, R.string.error_no_google_play_account,
                    Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        // Since Honeycomb, plain execute runs tasks one after another, so the thread-pool executor
        // is chosen to let tasks run in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(params);
        }
        else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    public static boolean isUrlReachable(String url) {
        try{
            // This static setting affects every later HttpURLConnection in the process. Here it
            // means a redirect counts as unreachable, because only a 200 answer returns true.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a malformed URL to a network error, is printed and reported as
            // unreachable.
            return false;
        }
    }
    public static String getBannerUrl(Context context, String bannerImageId) {
        // String.replace swaps every occurrence of "data" in the data URL, then appends the store
        // path and id. For example, Google Play and language "en" give ".../android/en/" +
        // bannerImageId.
        return ServerUrls.getDataUrl().replace("data", "banner") + getStorePath(context) + bannerImageId;
    }

    private static String getStorePath(Context context) {
        StoreType defaultStore = ProductConstants.defaultStore;
        // Amazon, Samsung and China have their own folders, and every other store, Google Play
        // included, falls back to "android".
        return (defaultStore == StoreType.AMAZON ? "amazon"
                : defaultStore == StoreType.SAMSUNG_STORE ? "samsung" : defaultStore == StoreType.CHINA ? "china" : "android")
                + "/" + LocaleHelper.getLanguage(context) + "/";
    }

    public static String joinNames(String packageName, String storeName) {
        // For example, "pkg" and "store" give "pkg_store".
        return packageName + "_" + storeName;
    }

    public static String getPromoUrl(Context context, String fileName) {
        return "https://promo.example/" + getStorePath(context) + fileName;
    }

    public static void openUrl(String url, final Context context) {
        openUrlWithFallback(url, context, true);
    }

    /**
     * Any exception from starting the activity, such as no app handling the link, leads to the
     * browser with the store URL prefix swapped for the web prefix when useWebPage is true.
     * Otherwise the failure is silently dropped. openUrl always passes true.
     */
    public static void openUrlWithFallback(String url, final Context context, boolean useWebPage) {
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        catch (Exception e) {
            if (useWebPage) {
                StoreType defaultStore = ProductConstants.defaultStore;
                openInBrowser(context, url.replace(defaultStore.storeUrlPrefix, defaultStore.webUrlPrefix));
            }
        }
    }

    public static boolean isAmazonStore() {
        return ProductConstants.defaultStore == StoreType.AMAZON;
    }

    public static boolean isChinaStore() { return ProductConstants.defaultStore == StoreType.CHINA; }

    public static boolean isGooglePlayStore() {
        return ProductConstants.defaultStore == StoreType.GOOGLE_PLAY;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAcraEnabled(Context context) {
        // Defaults to true when the preference has never been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.key_acra_enabled), true);
    }

    public static boolean checkConnection(Context context) {
        return checkConnectionWithMessage(context, R.string.error_no_connection);
    }

    /**
     * The dialog has no click listener, so OK only dismisses it. The caller still gets false and
     * must stop on its own.
     */
    public static boolean checkConnectionWithMessage(Context context, int resId) {
        boolean connected = NetworkUtils.isConnected(context);
        if (!connected) {
            // no connection, show message
            DialogUtils.showMessage(context, resId, null);
        }
        return connected;
    }

    /**
     * A null context or an unset preference both count as sound on.
     */
    public static boolean isSoundEnabled(Context context) {

        if (context == null) {
            return true;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.key_use_sound), true);
    }

    /**
     * Unlike openUrlWithFallback, failures here are only logged and there is no further fallback.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        catch (Exception e) {
            Logger.logError("Error opening url: " + url, e);
        }
    }

    public static void markPurchased(JournalInfo journal, Context context) {
        // Passes false, so the "_purchased" key is written.
        setPurchased(journal, context, false);
    }

    /**
     * true writes the journal id plus "_promo" and false writes id plus "_purchased". In both
     * cases the value stored is true, and apply saves it in the background. Either way the journal
     * and all its child journals are marked purchased in memory. A child is subscribed only when
     * the parent's isSubscription is Boolean.TRUE; null or false clears it.
     */
    public static void setPurchased(JournalInfo journalInfo, Context context, boolean purchased) {
        // отметка о покупке/для промо
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                journalInfo.id + (purchased ? "_promo" : "_purchased"), true).apply();
        journalInfo.purchased = true;

        for (JournalInfo jInfo : journalInfo.journalsInfo) {
            jInfo.purchased = true;
            if (journalInfo.isSubscription == Boolean.TRUE) {
                jInfo.subscribed = true;
            }
            else {
                jInfo.subscribed = false;
            }
        }

    }

    public static void restartActivity(Activity activity) {
        // для рестарта
        Intent intent = activity.getIntent();
        activity.fileList(); // результат не используется
        // Relaunches the activity's own intent. CLEAR_TOP with NEW_TASK brings the existing task's
        // stack back to it, and NO_ANIMATION hides the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    public static void trackEvent(Context context, String category, String action, String label) {

        // результат не используется
        isAcraEnabled(context);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 35 milliseconds. This needs the VIBRATE permission, and there is no null
        // check on the service.
        vibrator.vibrate(35);
    }

}

/*
 * Helpers the catalog tests share to put the screen into a known state and to read it back through
 * its own views. offline() and install() set up the connectivity shadow, the content server URL,
 * the default preferences and the data folder, so they must run before start() builds the
 * activity. start() makes paused async tasks run inline and drains the main looper. Every helper
 * that acts (tap, select) drains the looper again, so the caller sees the result. shown, usable
 * and menu only read views and change nothing.
 */
package com.meldaro.kids.journal.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.server.ServerUrls;
import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The catalog screen as the tests start and read it: offline, with the bundled catalog. */
final class CatalogScreen {

    /**
     * The Robolectric application's default preferences. install() writes journal state here, and
     * the tests read it back after the screen has acted.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** No network, and the content server's address refuses connections (a free loopback port). */
    static void offline() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network, the connectivity shadow reports that there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Binding port 0 lets the system pick an unused loopback port. Closing the socket at the
        // end of the try frees it again, so the URL names a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerUrls.setDataUrl("http://localhost:" + socket.getLocalPort() + "/data/");
        }
    }

    /** A journal as its download leaves it: the installed version stored, its folder with a 2 kB file. */
    static void install(String id, float version) throws IOException {
        // commit() writes synchronously, so the value is in place before start() builds the
        // activity. The key is the id plus _installed_version, for example 0001_installed_version.
        prefs().edit().putFloat(id + "_installed_version", version).commit();
        // The result of mkdirs is ignored, so calling install twice for the same id just rewrites
        // the file.
        File dir = new File(CatalogFiles.dataDir, id);
        dir.mkdirs();
        // Writes 2048 zero bytes, which the description shows as "Size: 2.0 kB" (2048 / 1024 =
        // 2.0).
        Files.write(new File(dir, "journal.xml").toPath(), new byte[2048]);
    }

    static ActivityController<StructuredCatalogActivity> start() {
        // Each paused AsyncTask now runs its work on the calling thread. This override must come
        // before buildActivity so that the activity's tasks are already covered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<StructuredCatalogActivity> controller =
                Robolectric.buildActivity(StructuredCatalogActivity.class).setup();
        // Runs the work posted back to the main looper, so the grid is filled before the caller
        // reads it.
        idle();
        return controller;
    }

    static void idle() {
        // In paused looper mode, posted runnables run only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid of the first category, or of the fragment's view when given one. */
    static GridView grid(View root) {
        return root.findViewById(R.id.main_view_grid);
    }

    /** Title to price/state text of each journal the grid shows. */
    static Map<String, String> shown(GridView grid) {
        Map<String, String> shown = new LinkedHashMap<>();
        // Only children that are laid out are visited, so journals scrolled out of view are
        // missing. Cells with no title view are skipped. The LinkedHashMap keeps grid order, and a
        // repeated title keeps the text of the later cell.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.journal_title);
            if (title != null) {
                TextView price = grid.getChildAt(i).findViewById(R.id.journal_price);
                shown.put(title.getText().toString(), price.getText().toString());
            }
        }
        return shown;
    }

    static void tap(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView text = cell.findViewById(R.id.journal_title);
            // contentEquals compares with the CharSequence directly, and the first matching cell
            // wins.
            if (text != null && title.contentEquals(text.getText())) {
                // Asks the grid for the adapter position rather than using i, because a child's
                // index need not equal its position once the grid has scrolled or has header
                // views.
                int position = grid.getPositionForView(cell);
                // Calls the grid's item click listener the way a real tap would.
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        // Failing here keeps a misspelt or hidden title from letting a test pass without acting.
        throw new AssertionError(title + " is not shown");
    }

    static Menu menu(Activity activity) {
        // AppCompat posts menu invalidation to the main looper, so draining first gives the menu
        // as it stands after the last action.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Titles of the menu items that are visible and enabled. */
    static List<String> usable(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden and disabled items are left out, so the lists the tests compare are exactly
            // what a user could pick.
            if (item.isVisible() && item.isEnabled()) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }

    static void select(Activity activity, String title) {
        Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // performIdentifierAction with flags 0 runs the item's action as if the user had
                // chosen it.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the menu");
    }

    private CatalogScreen() {
    }
}

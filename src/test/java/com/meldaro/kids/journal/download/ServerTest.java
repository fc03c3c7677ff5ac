/*
 * Base class for tests that run the catalog against a local HTTP content server. Each test starts
 * the server from the stubs/server/data folder, points ServerUrls at the server's port and sends
 * every AsyncTask into the jobs queue. Tests build the catalog with catalog(), drive it with
 * select() and openDescription(), and call run() so queued background work and its main-thread
 * results finish in order. find() searches a view tree, and prefs() reads the same default
 * preferences the app uses.
 */
package com.meldaro.kids.journal.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.server.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the content server stand-in (stubs/server) on a free loopback port and points the app at it.
 * Background tasks wait in jobs until run() runs them, so a test sees what is shown meanwhile.
 */
@Config(qualifiers = "w1024dp-h768dp")
public abstract class ServerTest {
    /**
     * Returned by the reflective start call. Its bound address supplies the port, and stopServer()
     * ends it.
     */
    protected HttpServer server;
    /**
     * FIFO queue of AsyncTask bodies. Nothing in it runs until run() takes it, and each test
     * instance gets a fresh list.
     */
    protected final List<Runnable> jobs = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // ContentServer is looked up by name at run time, and its static start(int, File) is
        // invoked with a null receiver, port 0 and the data folder. A missing class or method
        // fails the test before any app code runs.
        server = (HttpServer) Class.forName("ContentServer").getMethod("start", int.class, File.class)
                .invoke(null, 0, new File("stubs/server/data"));
        // The port is read from the running server, not from the 0 passed in, so the URL matches
        // whatever port was bound.
        ServerUrls.setDataUrl("http://localhost:" + server.getAddress().getPort() + "/data/");
        // Every AsyncTask submitted from here on is appended to jobs instead of running.
        ShadowPausedAsyncTask.overrideExecutor(jobs::add);
    }

    @After
    public void stopServer() {
        // Zero means stop at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper and the waiting background jobs until both are done. */
    protected void run() {
        // Idling first lets work already posted to the main thread put its jobs in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        while (!jobs.isEmpty()) {
            // Jobs run oldest first. After each one the looper is idled again, so the results it
            // posted run and may add more jobs. The loop ends only when a pass leaves the queue
            // empty.
            jobs.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected StructuredCatalogActivity catalog() {
        // setup() takes the activity through create, start, resume and visible. The run() that
        // follows lets its startup tasks finish. Each call builds a new activity.
        StructuredCatalogActivity activity = Robolectric.buildActivity(StructuredCatalogActivity.class).setup().get();
        run();
        return activity;
    }

    /** The first view under root of the class or showing the text, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Object classOrText) {
        // A Class matches only that exact class, not subclasses. A String matches a TextView whose
        // whole text equals it. The root is tested before its children, so the first match in
        // depth-first layout order is returned.
        if (classOrText.equals(root.getClass())
                || root instanceof TextView && classOrText.equals(((TextView) root).getText().toString())) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), classOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the visible, enabled item of the toolbar's menu with that title. */
    protected void select(Activity activity, String title) {
        // Pending main-thread work runs first, so the menu reflects the current state before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // An item with a matching title that is hidden or disabled is passed over and does not
            // count.
            if (title.contentEquals(item.getTitle()) && item.isVisible() && item.isEnabled()) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Taps the journal's cell in the main category, which opens its description. */
    protected View openDescription(StructuredCatalogActivity activity, String title) {
        GridView grid = activity.findViewById(R.id.main_view_grid);
        // Only cells the grid has laid out are its children, so a journal scrolled out of view is
        // not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), title) != null) {
                // The adapter position is the first visible position plus the child index: child 2
                // with position 5 first visible is item 7. Every matching cell is clicked.
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
            }
        }
        run();
        // Null when no description view is showing after run().
        return activity.findViewById(R.id.description_view);
    }
}

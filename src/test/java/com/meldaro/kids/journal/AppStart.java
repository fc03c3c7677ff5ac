/*
 * Drives the whole app through Robolectric on one thread. AsyncTask work is queued in jobs instead
 * of running, and idle alternates between the main looper and that queue until neither has work
 * left. next follows the intent an activity last started into a newly built activity, and save
 * renders the decor view at the configured 800 by 1280 size into a PNG. The steps must run in this
 * order, since each screen is reached from the one before.
 */
package com.meldaro.kids.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.main.HeaderGridView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start here (README): starts the content server stand-in at the app's server address, runs the app from
 * its launcher, SplashActivity, under Robolectric, follows it to the catalog, opens the free journal's description,
 * downloads the journal and opens it, saves a PNG of each screen it shows under target/screens, and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class AppStart {

    /**
     * Background tasks wait here until idle runs them on the test thread, in the order they were
     * queued.
     */
    private final List<Runnable> jobs = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // The server class is looked up by name and started through reflection with port 8765 and
        // a data folder; its static start method returns the running HttpServer.
        HttpServer server = (HttpServer) Class.forName("ContentServer").getMethod("start", int.class, File.class)
                .invoke(null, 8765, new File("stubs/server/data"));
        // The try/finally stops the server and frees the port even when a step throws.
        try {
            // From here on, every AsyncTask body goes into jobs rather than to a thread pool.
            ShadowPausedAsyncTask.overrideExecutor(jobs::add);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            save(splash, "1-splash");
            splash.findViewById(R.id.splash).performClick();
            Activity catalog = next(splash);
            save(catalog, "2-catalog");

            HeaderGridView grid = catalog.findViewById(R.id.main_view_grid);
            // Counts each header as a full row of numColumns positions, then adds one: with one
            // header and three columns, the click goes to position 4, the second item after the
            // headers.
            int position = grid.getHeaderViewCount() * grid.getNumColumns() + 1;
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
            idle();
            save(catalog, "3-description");

            // The buy button is looked up inside the description fragment, which is found by its
            // tag.
            View button = ((StructuredCatalogActivity) catalog).getSupportFragmentManager()
                    .findFragmentByTag("description_fragment").getView().findViewById(R.id.journal_buy_button);
            // The first click is followed by idle, so the download finishes before the screenshot
            // is taken.
            button.performClick();
            idle();
            save(catalog, "4-downloaded");
            // A second click on the same button; next then idles and follows the activity that the
            // click starts.
            button.performClick();
            save(next(catalog), "5-journal");
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper and the waiting background tasks until both are done. */
    private void idle() {
        do {
            // Advancing the clock by one second lets delayed posts run. Each job drained below may
            // post more main looper work, which is why the outer loop checks the looper again.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            while (!jobs.isEmpty()) {
                jobs.remove(0).run();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private Activity next(Activity activity) {
        idle();
        // Robolectric records started intents but does not launch them, so the activity is built
        // here from the intent, which it receives as its own.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity started = Robolectric.buildActivity(classOf(next), next).setup().get();
        idle();
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the started class by its name; an unknown name becomes an
            // IllegalStateException that fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at 800 by 1280 pixels, which at mdpi matches the config's
        // 800 by 1280 dp, so the bitmap gets the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; its result is not needed here.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}

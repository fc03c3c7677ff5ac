/*
 * Shared helpers for the viewer tests. install lays the sample journal out in the app's data
 * folder and saves its progress, and open starts JournalActivity on it. frames, drag and swipe
 * move the paused Robolectric clock and feed touches. install must come before open, and every
 * helper that takes an activity expects one returned by open.
 */
package com.meldaro.kids.journal.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.CatalogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Test kit: installs the content server's sample games journal 0003 in dataDir as a download leaves
 * it (journal.xml, idata.dat, sdata.dat), opens it, and drives frames and touches.
 */
public final class Reader {

    /**
     * A relative path, so it is resolved against the working directory of the test run.
     */
    public static final File SAMPLE = new File("stubs/server/data/0003");

    /** Installs the sample with this saved quest progress, in a fresh process; every sound lasts one second. */
    public static void install(int progress) throws Exception {
        // The player is shared through getInstance, so it is released to drop the previous test's
        // playback.
        MusicPlayer.release();
        // Any AsyncTask's background work runs inline on the thread that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A preparation delay of 0 makes prepare complete at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File dir = new File(CatalogFiles.buildPath("", "0003"));
        dir.mkdirs();
        // REPLACE_EXISTING undoes edits that an earlier test wrote to journal.xml.
        Files.copy(new File(SAMPLE, "journal.xml").toPath(), new File(dir, "journal.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        zip(new File(SAMPLE, "images"), new File(dir, "idata.dat"));
        zip(new File(SAMPLE, "sounds"), new File(dir, "sdata.dat"));
        // commit writes synchronously, so the activity created next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("0003_progress", progress).putBoolean("autoplay", false).commit();
    }

    private static void zip(File dir, File out) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            // Entries get bare file names, so the folders must be flat. A subfolder fails in
            // readAllBytes, and a missing folder makes listFiles return null.
            for (File file : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
    }

    public static JournalActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalActivity.class).putExtra("journal_id", "0003");
        JournalActivity activity = Robolectric.buildActivity(JournalActivity.class, intent).setup().get();
        frames(activity, 100);
        return activity;
    }

    public static BlockableViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewer_pager);
    }

    public static View page(Activity activity, int index) {
        return ((JournalPagerAdapter) pager(activity).getAdapter()).getViewAt(index);
    }

    /** Runs the clock in frames, drawing the screen each frame as a device does (animations, page scrolls). */
    public static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        // One pixel larger than the root so that createBitmap, which throws on a zero size, works
        // before the root is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth() + 1, root.getHeight() + 1, Bitmap.Config.ARGB_8888));
        long end = SystemClock.uptimeMillis() + millis;
        // idleFor advances the paused clock, so the loop ends. Steps of 16 ms run until the target
        // is reached or passed: 100 ms gives 7 steps ending at 112 ms, and 16 ms gives one.
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing every step advances view animations, which move forward during draw.
            root.draw(canvas);
        }
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    public static void drag(Activity activity, float... xy) {
        View pager = pager(activity);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is a down, the last an up and the others moves. A single pair gives
            // only a down, and an odd count of values throws.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Points are stamped 16 ms apart because i steps by 2, though the clock does not move
            // between them; velocities come from these times.
            MotionEvent event = MotionEvent.obtain(start, start + i * 8, action, xy[i], xy[i + 1], 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        frames(activity, 1500);
    }

    /** A swipe to the next page (dir 1) or the previous one (dir -1). */
    public static void swipe(Activity activity, int dir) {
        float x = dir > 0 ? 400 : 70;
        // Six points 60 px apart at y 160: forward runs left from x 400 to 100, back runs right
        // from 70 to 370.
        drag(activity, x, 160, x - dir * 60, 160, x - dir * 120, 160, x - dir * 180, 160, x - dir * 240, 160, x - dir * 300, 160);
    }
}

/*
 * Tests PodcastPlayerActivity on journal 0003, with playback simulated by ShadowMediaPlayer and
 * time advanced by hand through idle(). The first test reads the title, logo, duration and elapsed
 * time, then pauses, resumes, seeks and closes. The second closes early, lets a short sound end
 * and replays it, and checks that a destroyed activity's progress updates stop. Native graphics
 * mode gives real bitmap pixels for the logo check.
 */
package com.meldaro.kids.journal.sound.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.viewer.Reader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodcastPlayerActivityTest {

    private static void idle(int millis) {
        // idleFor moves the main looper's clock by millis and runs every task due in that span, so
        // repeating updates fire as often as they fit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThePageSoundAndPausesResumesSeeksAndClosesOnBack() throws Exception {
        Reader.install(0);
        // MediaInfo gets a 125000 ms duration and no preparation delay. 125000 ms is 2 minutes 5
        // seconds, shown as "02:05".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPlayerActivity.class)
                .putExtra("journal_id", "0003");
        PodcastPlayerActivity activity = Robolectric.buildActivity(PodcastPlayerActivity.class, intent).setup().get();
        TextView elapsed = activity.findViewById(R.id.podcast_time_remain);
        SeekBar bar = activity.findViewById(R.id.podcast_length);
        // 2100 ms in, elapsed reads "00:02" and the bar 2, so the bar counts whole seconds.
        idle(2100);
        assertEquals("Park Picnic", ((TextView) activity.findViewById(R.id.podcast_title)).getText().toString());
        // The logo's corner pixel is compared as a packed ARGB int.
        assertEquals(0xFFE53935, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.podcast_logo)).getDrawable())
                .getBitmap().getPixel(0, 0));
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.podcast_duration)).getText().toString());
        assertEquals("00:02", elapsed.getText().toString());
        assertEquals(2, bar.getProgress());

        activity.findViewById(R.id.podcast_play_pause).performClick();
        // While paused, 2000 ms pass with elapsed still at "00:02". After resuming, 1000 ms more
        // make it "00:03".
        idle(2000);
        assertTrue(MusicPlayer.getInstance().isPaused());
        assertEquals("00:02", elapsed.getText().toString());
        activity.findViewById(R.id.podcast_play_pause).performClick();
        idle(1000);
        assertEquals("00:03", elapsed.getText().toString());

        bar.setProgress(60);
        // setProgress from code doesn't call the touch callbacks, so onStopTrackingTouch is
        // invoked directly to make the activity seek. Progress 60 is 60 seconds, shown as "01:00".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(600);
        assertEquals("01:00", elapsed.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEarlyCloseTheSoundsEndAndADestroyLeaveNoCrashNorRunningLoop() throws Exception {
        Reader.install(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPlayerActivity.class)
                .putExtra("journal_id", "0003");
        // closed before the duration is read
        Robolectric.buildActivity(PodcastPlayerActivity.class, intent).setup().get().onBackPressed();
        // A second of idle lets any work the closed activity left queued run without a crash.
        idle(1000);

        // the sound ends, the bar is dragged, then play plays it again
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PodcastPlayerActivity ended = Robolectric.buildActivity(PodcastPlayerActivity.class, intent).setup().get();
        SeekBar bar = ended.findViewById(R.id.podcast_length);
        // With a 3000 ms sound, 4000 ms is past its end, and the bar is back at 0.
        idle(4000);
        assertEquals(0, bar.getProgress());
        // Seeking to 0 and pressing play restarts the sound: 1600 ms later the bar reads 1.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ended.findViewById(R.id.podcast_play_pause).performClick();
        idle(1600);
        assertEquals(1, bar.getProgress());
        ended.onBackPressed();

        // destroyed by the system, not closed: its progress loop stops
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        ActivityController<PodcastPlayerActivity> rotated = Robolectric.buildActivity(PodcastPlayerActivity.class, intent).setup();
        bar = rotated.get().findViewById(R.id.podcast_length);
        idle(2100);
        assertEquals(2, bar.getProgress());
        // pause, stop and destroy run without finish(), as when the system recreates the activity.
        rotated.pause().stop().destroy();
        idle(2000);
        // Two more seconds leave the bar at 2, so no update ran after destroy.
        assertEquals(2, bar.getProgress());
        // Runs once all three activities in this test are done with the player.
        MusicPlayer.stopAndRelease();
    }
}

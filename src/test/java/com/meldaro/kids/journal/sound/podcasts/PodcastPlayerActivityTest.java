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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodcastPlayerActivityTest {

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThePageSoundAndPausesResumesSeeksAndClosesOnBack() throws Exception {
        Reader.install(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPlayerActivity.class)
                .putExtra("journal_id", "0003");
        PodcastPlayerActivity activity = Robolectric.buildActivity(PodcastPlayerActivity.class, intent).setup().get();
        TextView elapsed = activity.findViewById(R.id.podcast_time_remain);
        SeekBar bar = activity.findViewById(R.id.podcast_length);
        idle(2100);
        assertEquals("Park Picnic", ((TextView) activity.findViewById(R.id.podcast_title)).getText().toString());
        assertEquals(0xFFE53935, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.podcast_logo)).getDrawable())
                .getBitmap().getPixel(0, 0));
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.podcast_duration)).getText().toString());
        assertEquals("00:02", elapsed.getText().toString());
        assertEquals(2, bar.getProgress());

        activity.findViewById(R.id.podcast_play_pause).performClick();
        idle(2000);
        assertTrue(MusicPlayer.getInstance().isPaused());
        assertEquals("00:02", elapsed.getText().toString());
        activity.findViewById(R.id.podcast_play_pause).performClick();
        idle(1000);
        assertEquals("00:03", elapsed.getText().toString());

        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(600);
        assertEquals("01:00", elapsed.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

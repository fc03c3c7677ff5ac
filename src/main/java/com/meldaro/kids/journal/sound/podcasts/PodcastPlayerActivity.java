/*
 * Plays a journal's page sound as a podcast. The journal named in the intent loads in the
 * background; when it arrives, the cover, title and controls are filled in and playback starts
 * through the shared MusicPlayer. Half a second after playback starts, the duration is read and a
 * loop begins that moves the seek bar and elapsed time every 500 ms while progressUpdating is
 * true. The player reports the end of playback through onPlaybackReset, which releases the player
 * and sets playbackEnded, so the next play tap calls showJournal again to start over.
 */
package com.meldaro.kids.journal.sound.podcasts;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.BaseActivity;
import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.viewer.JournalLoadTask;

public class PodcastPlayerActivity extends BaseActivity implements PlaybackListener {

  /**
   * Created during construction on the main thread, so it posts there. The duration read and the
   * progress loop both go through this handler, and removeCallbacksAndMessages(null) cancels both.
   */
  private Handler uiHandler = new Handler();
  private SeekBar seekBar;
  /**
   * True while the progress loop keeps rescheduling itself; it also stops a repeated showJournal
   * call from starting a second loop.
   */
  private boolean progressUpdating;
  /**
   * Set once playback has reset and the player is released, and cleared by the next play tap.
   */
  private boolean playbackEnded;
  private TextView elapsedTimeView;
  private TextView durationView;
  private ImageView playPauseButton;

  @Override
  @SuppressLint("StaticFieldLeak")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_podcast_player);

    Bundle extras = getIntent().getExtras();
    // Assumes the intent carries extras that include journal_id.
    String journalId = extras.getString("journal_id");
    // The success flag is ignored and showJournal runs with whatever getJournal returns.
    // onPostExecute is posted to this same thread, so it runs only after onCreate has returned and
    // the toolbar is set up.
    new JournalLoadTask(journalId) {
      @Override
      protected void onPostExecute(Boolean success) {
        Journal journal = getJournal();
        showJournal(journal);
      }
    }.execute();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.button_close);
    getSupportActionBar().setHomeAsUpIndicator(closeDrawable);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closePlayer();
      }
    });
  }

  /**
   * The flag is cleared and the pending runnables dropped first, so neither the progress loop nor
   * the duration read touches the player once it is released.
   */
  private void closePlayer() {
    progressUpdating = false;
    uiHandler.removeCallbacksAndMessages(null);
    MusicPlayer.stopAndRelease();
    finish();
  }

  @Override
  public void onBackPressed() {
    closePlayer();
  }

  private void showJournal(final Journal journal) {
    // The views are bound here rather than in onCreate, so seekBar and the other view fields stay
    // null until the journal has loaded.
    ImageView coverImage = (ImageView) findViewById(R.id.podcast_logo);
    playPauseButton = (ImageView) findViewById(R.id.podcast_play_pause);
    TextView titleView = (TextView) findViewById(R.id.podcast_title);
    seekBar = (SeekBar) findViewById(R.id.podcast_length);
    elapsedTimeView = (TextView) findViewById(R.id.podcast_time_remain);
    durationView = (TextView) findViewById(R.id.podcast_duration);

    titleView.setText(journal.name);
    // The cover image comes from the first element of the first page, which must exist and must be
    // a PageElement.
    PageElement firstElement = (PageElement) journal.getPageAtPosition(0).getElements().get(0);
    coverImage.setImageBitmap(CatalogFiles.loadInfoBitmap(
      firstElement.image, journal.id));

    // Captured for the click and seek listeners; each call to showJournal, including a replay,
    // captures it again.
    final MusicPlayer musicPlayer = MusicPlayer.getInstance();
    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The end of playback released the player, so the sound starts again from the beginning.
        if (playbackEnded) {
          playbackEnded = false;
          showJournal(journal);
          playPauseButton.setImageResource(R.drawable.ic_pause);
        } else if (musicPlayer.isPaused()) {
          musicPlayer.resume();
          playPauseButton.setImageResource(R.drawable.ic_pause);
        } else {
          musicPlayer.pause();
          playPauseButton.setImageResource(R.drawable.ic_play);
        }
      }
    });

    // Every call, including a replay, starts the sound and registers this activity for the reset
    // callback.
    musicPlayer.playPageSound(journal);
    musicPlayer.setPodcastCallback(this);
    // On a replay, onPlaybackReset has already cleared the flag, so the loop is scheduled again; a
    // loop that is still running is not doubled.
    if (!progressUpdating) {
      // The seek bar maximum is in whole seconds, so a duration of 95500 ms gives a maximum of 95
      // and a label of 01:35.
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          int duration = musicPlayer.getDuration();
          seekBar.setMax(TimeFormat.millisToSeconds(duration));
          durationView.setText(TimeFormat.formatTime(duration));
          startProgressUpdates();
        }
      }, 500);
    }

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the thumb is released, and not once playback has ended and released
        // the player. Progress is in seconds, so 42 seeks to 42000 ms.
        if (!playbackEnded) {
          musicPlayer.seekTo(TimeFormat.secondsToMillis(seekBar.getProgress()));
        }
      }
    });
  }

  /**
   * Sets the flag, then runs the first tick on the UI thread; each tick reposts itself after 500
   * ms.
   */
  private void startProgressUpdates() {
    progressUpdating = true;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progressUpdating) {
          MusicPlayer musicPlayer = MusicPlayer.getInstance();
          int currentPosition = musicPlayer.getCurrentPosition();
          int duration = musicPlayer.getDuration();
          // A position past the duration is not shown, but the loop still reposts.
          if (currentPosition <= duration) {
            seekBar.setProgress(TimeFormat.millisToSeconds(currentPosition));
            elapsedTimeView.setText(TimeFormat.formatTime(currentPosition));
          }

          // The repost happens only inside the flag check, so clearing progressUpdating ends the
          // loop at its next tick even if a post is already pending.
          uiHandler.postDelayed(this, 500);
        }
      }
    });
  }

  /**
   * Closed by the system (a rotation, say) rather than by the close button: the loop stops with
   * the activity.
   */
  @Override
  protected void onDestroy() {
    progressUpdating = false;
    uiHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onPlaybackReset() {
    // The loop flag is cleared before the player is released, so the next tick stops without
    // reading the player. The UI then returns to zero with the play icon, ready for the replay
    // branch of the click handler.
    progressUpdating = false;
    playbackEnded = true;
    MusicPlayer.stopAndRelease();
    seekBar.setProgress(0);
    playPauseButton.setImageResource(R.drawable.ic_play);
    elapsedTimeView.setText(R.string.default_podcast_time);
  }
}

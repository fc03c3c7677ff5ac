/*
 * Callback through which the music player reports a playback reset to its screen.
 */
package com.meldaro.kids.journal.sound.podcasts;

public interface PlaybackListener {

  void onPlaybackReset();
}

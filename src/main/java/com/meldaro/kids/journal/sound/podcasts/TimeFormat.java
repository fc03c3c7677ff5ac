/*
 * Converts between milliseconds and whole seconds, truncating any fraction, and formats
 * milliseconds as minutes and seconds for the podcast seek bar and time labels.
 */
package com.meldaro.kids.journal.sound.podcasts;

import android.annotation.SuppressLint;

import java.util.concurrent.TimeUnit;

class TimeFormat {

  static int secondsToMillis(int seconds) {
    return (int) TimeUnit.SECONDS.toMillis(seconds);
  }

  @SuppressLint("DefaultLocale")
  static String formatTime(int millis) {
    // Minutes do not wrap at the hour, so 3725000 ms formats as 62:05.
    return String.format("%02d:%02d",
      TimeUnit.MILLISECONDS.toMinutes(millis),
      TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
  }

  static int millisToSeconds(int millis) {
    return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
  }
}

/*
 * MusicPlayer whose playFile is a no-op, silencing clips and phrases only.
 */
package com.meldaro.kids.journal.sound.music;

public class SilentMusicPlayer extends MusicPlayer {

    SilentMusicPlayer() {
        super();
    }

    @Override
    public void playFile(String audioFile) {
        // do nothing
    }

}

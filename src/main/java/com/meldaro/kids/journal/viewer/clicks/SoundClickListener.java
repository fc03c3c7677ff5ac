/*
 * Plays one fixed sound file through the shared MusicPlayer when the attached view is tapped.
 */
package com.meldaro.kids.journal.viewer.clicks;

import android.content.Context;
import android.view.View;

import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.StringUtils;

public class SoundClickListener implements View.OnClickListener {

    private Context context;
    private String sound;

    public SoundClickListener(Context context, String sound) {
        this.context = context;
        this.sound = sound;
    }

    @Override
    public void onClick(View v) {
        // A blank sound makes the tap do nothing.
        if (!StringUtils.isBlank(sound))
            MusicPlayer.obtainInstance(context)
                    .playFile(sound);
    }

}

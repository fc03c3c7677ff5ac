/*
 * Hosts the settings screen. The volume keys are routed to the music stream, and the toolbar
 * becomes the action bar with the app name as its title and a close icon in place of the up arrow.
 * The settings frame is then filled with a SettingsFragment.
 */
package com.meldaro.kids.journal.settings;

import androidx.core.content.ContextCompat;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The volume keys adjust media volume on this screen rather than ringer volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.app_name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.button_close);
        getSupportActionBar().setHomeAsUpIndicator(closeDrawable);

        // Tapping the close icon only finishes this activity; nothing here navigates to a parent
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // There is no savedInstanceState check, so each onCreate, including after recreation,
        // replaces any restored fragment with a fresh one.
        fragmentTransaction
          .replace(R.id.settings_frame, new SettingsFragment());
        fragmentTransaction.commit();
    }
}

package com.meldaro.kids.journal.settings;

import a.f.d.a_2;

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

        // Hardware volume keys adjust the music stream while this screen is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        A(toolbar);

        u().y(R.string.app_name);

        u().t(true);
        Drawable closeDrawable = a_2.d(this, R.drawable.button_close);
        u().v(closeDrawable);

        // The navigation icon closes the screen instead of navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fragmentManager = l();
        FragmentTransaction fragmentTransaction = fragmentManager.b();
        fragmentTransaction
          .j(R.id.settings_frame, new SettingsFragment());
        fragmentTransaction.f();
    }
}

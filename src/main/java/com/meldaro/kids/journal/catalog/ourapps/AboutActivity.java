/*
 * Shows the about screen. It sets up the toolbar with a close icon that finishes the activity,
 * then fills two text views from formatted string resources: one with the app name and version,
 * one with the current year.
 */
package com.meldaro.kids.journal.catalog.ourapps;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.BaseActivity;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.drawer_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The home indicator is swapped for a close icon, and the click listener below finishes
        // the activity instead of navigating up.
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.button_close));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first format argument is the app name resource and the second is the version
        // literal; the third text view gets the device's current calendar year.
        String aboutText = getString(R.string.activity_about_text_1,
                getString(R.string.app_name),
                "2.3.4");
        ((TextView) findViewById(R.id.about_text)).setText(aboutText);

        ((TextView) findViewById(R.id.about_text_3)).setText(getString(
                R.string.activity_about_text_3, Calendar.getInstance().get(Calendar.YEAR)));
    }
}

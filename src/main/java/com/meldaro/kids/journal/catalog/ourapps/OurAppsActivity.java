/*
 * Shows a page of promoted apps in a WebView. After a toolbar setup whose close icon finishes the
 * activity, it configures the WebView and loads the address that AppUtils.getPromoUrl builds for
 * the apps index page.
 */
package com.meldaro.kids.journal.catalog.ourapps;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.BaseActivity;
import com.meldaro.kids.journal.util.AppUtils;

public class OurAppsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_our_apps);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.drawer_our_apps);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.button_close));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    WebView webView = findViewById(R.id.our_apps_webview);
    // JavaScript is turned on so scripted content on the loaded page can run.
    webView.getSettings().setJavaScriptEnabled(true);
    // Overview mode together with the wide viewport below lets the page zoom out to fit the screen
    // width instead of opening at its layout width.
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.loadUrl(AppUtils.getPromoUrl(this, "apps/index.html"));
  }
}

/*
 * Shows a journal page by page. onCreate reads the journal id and flags from the intent extras,
 * builds the layout and starts a background JournalLoadTask. That task's callback posts message 2
 * to the handler, which wires the pager, preview gallery and music once the journal is set. Page
 * settles reported by JournalPagerAdapter drive page text, sound, quest progress and gallery
 * highlighting through the callback built in setupPagerListener. Progress and the last viewed page
 * are stored in default shared preferences under keys built from the journal id, and the static
 * journalId is shared with JournalPreviewAdapter for loading preview images.
 */
package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.BaseActivity;
import com.meldaro.kids.journal.helper.ActivityHelper;
import com.meldaro.kids.journal.sound.effect.SoundEffectPlayer;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageTextAndSound;
import com.meldaro.kids.journal.entity.enums.Language;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.viewer.pages.Playable;
import com.meldaro.kids.journal.viewer.animation.AnimationScheduler;

import org.panel.Panel;

public class JournalActivity extends BaseActivity {

    /**
     * Static so JournalPreviewAdapter can read it when loading preview bitmaps; onCreate sets it
     * from the extras and onDestroy resets it to null, so a single value is held for all
     * instances.
     */
    public static String journalId = null;

    private BlockableViewPager pager;
    private Journal journal;
    protected Panel topPanel;
    protected Panel bottomPanel;
    private Gallery previewGallery;
    private View selectedPreview;
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, onDestroy calls ActivityHelper.runWhenReady.
     */
    private boolean showAd = false;
    /**
     * When false, showPageText keeps the bottom text panel hidden even for pages that have text.
     */
    private boolean showText = true;
    private SharedPreferences prefs;

    /**
     * Messages come from sendDelayedMessage: code 1 is posted one second after onCreate to hide
     * the system UI, and code 2 is posted with no delay once the journal load finishes.
     */
    private final Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skipped when the activity is already finishing, since the delayed message
                    // can arrive after finish().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isFinishing()) {
                        ViewUtils.hideSystemUi(JournalActivity.this);
                    }
                    break;
                case 2:
                    // journal is null when JournalLoadTask hit a LoadException, because the task
                    // passes its unset field to setJournal.
                    if (journal != null) {
                        // Compared against Boolean.TRUE, so a null flag counts as false.
                        if (journal.noSwipe == Boolean.TRUE) {
                            pager.disableTouch();
                        }
                        // Stored progress is restored before any adapter is built, because
                        // JournalPagerAdapter.getCount and the preview dimming both read it.
                        if (journal.quest == Boolean.TRUE) {
                            journal.setProgress(getSavedProgress());
                        }
                        findViewById(R.id.load_journal_progress).setVisibility(View.GONE);
                        previewGallery = (Gallery) topPanel.findViewById(R.id.top_panel_content);
                        // The gallery lists every page, while the pager only offers progress + 1
                        // pages.
                        previewGallery.setAdapter(new JournalPreviewAdapter(JournalActivity.this, journal, pager));
                        JournalPagerAdapter pagerAdapter = createPagerAdapter(JournalActivity.this, journal, pager);
                        pager.setAdapter(pagerAdapter);
                        MusicPlayer.setPhrases(journal);
                        setupPagerListener(pager, journal, previewGallery, pagerAdapter);
                        setupGalleryClicks(pager, previewGallery);
                        // Example: with three pager pages and a saved start page of 4, the first
                        // test fails and page 0 is shown; with no pages, nothing is shown.
                        int startPage = getStartPage();
                        if (pagerAdapter.getCount() > startPage) {
                            showPage(startPage);
                        } else if (pagerAdapter.getCount() > 0) {
                            showPage(0);
                        }
                    } else {
                        // Stores the id that failed to load under the damaged-journal key, then
                        // closes the viewer.
                        prefs.edit().putString(getString(R.string.key_damaged_journal), journalId).commit();
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Called once from onCreate. cleanUp first releases the players and any page views from an
     * earlier pager, and loadJournal runs last so the views exist when message 2 arrives.
     */
    private void setupViews() {
        cleanUp();
        setContentView(R.layout.viewer);
        pager = (BlockableViewPager) findViewById(R.id.viewer_pager);
        topPanel = (Panel) findViewById(R.id.topPanel);
        topPanel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelOpened(Panel panel) {
                panel.requestFocus();
            }

            @Override
            public void onPanelClosed(Panel panel) {
                pager.requestFocus();
            }
        });
        bottomPanel = (Panel) findViewById(R.id.bottomPanel);
        // The bottom text panel starts open when the text preference is on, which defaults to
        // true.
        if (isTextEnabled()) {
            bottomPanel.setOpen(true, false);
        }
        TextView bottomPanelText = (TextView) bottomPanel.findViewById(R.id.bottom_panel_content);
        bottomPanelText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On each ACTION_DOWN on the pager, the top panel is closed when v() returns true;
        // returning false leaves the event to the pager's own handling.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && topPanel.v()) {
                    topPanel.setOpen(false, true);
                }
                return false;
            }
        });
        loadJournal();
    }

    /**
     * Read from "<journal id>_progress", the key saveProgress writes; 0 when no journal is set.
     */
    private int getSavedProgress() {
        return journal != null ? prefs.getInt(journal.id + "_progress", 0) : 0;
    }

    /**
     * Read from "<journal id>_start_page", which saveStartPage writes in onStop. It is used only
     * on premium builds with the start-over preference off; otherwise the result is 0.
     */
    private int getStartPage() {
        return (!isStartOver() && FeatureFlags.isPremium() && journal != null ?
                prefs.getInt(journal.id + "_start_page", 0) : 0);
    }

    /**
     * Makes the shared music player loop and, on each playback completion, moves the pager one
     * page forward unless it is on the last page. Example: with 3 pages and page 2 showing,
     * nothing moves.
     */
    private void startAutoplay() {
        ViewUtils.fixViewPagerScroller(pager);
        MusicPlayer player = MusicPlayer.obtainInstance(this);
        player.setLooping(true);
        player.setCompletionCallback(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() < (pager.getAdapter().getCount() - 1)) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    /**
     * Premium builds never autoplay; otherwise the autoplay preference decides, defaulting to
     * true.
     */
    private boolean isAutoplayEnabled() {
        if (FeatureFlags.isPremium()) {
            return false;
        }
        return prefs.getBoolean(getString(R.string.key_autoplay), true);
    }

    private boolean isStartOver() {
        return prefs.getBoolean(getString(R.string.key_start_over), false);
    }

    private boolean isTextEnabled() {
        return prefs.getBoolean(getString(R.string.key_text_enabled), true);
    }

    private boolean isTopPanelOpen() {
        return topPanel != null && topPanel.v();
    }

    private boolean isWakeLockEnabled() {
        return prefs.getBoolean(getString(R.string.key_wake_lock), true);
    }

    /**
     * Factory used when message 2 builds the pager; subclasses can return another
     * JournalPagerAdapter.
     */
    protected JournalPagerAdapter createPagerAdapter(Context context, Journal journal, BlockableViewPager pager) {
        return new JournalPagerAdapter(context, journal, pager);
    }

    /**
     * The gallery selection jumps without animation. The page's text and sound come when it
     * settles.
     */
    private void showPage(int index) {
        pager.setCurrentItem(index, true);
        previewGallery.setSelection(index, false);
        // Autoplay is set up here only, which happens once per load when message 2 shows the start
        // page.
        if (isAutoplayEnabled()) {
            startAutoplay();
        }
    }

    /**
     * Works before any pager or adapter exists: the players are always released, and page views
     * only when an adapter is set.
     */
    private void cleanUp() {
        MusicPlayer.release();
        SoundEffectPlayer.release();
        if (pager != null) {
            JournalPagerAdapter pagerAdapter = (JournalPagerAdapter) pager.getAdapter();
            if (pagerAdapter != null) {
                pagerAdapter.releaseViews();
            }

        }
    }

    /**
     * The task loads on a background thread; its callback runs on the main thread after setJournal
     * and posts message 2 with no delay.
     */
    private void loadJournal() {
        new JournalLoadTask(this, journalId, new Runnable() {
            @Override
            public void run() {
                sendDelayedMessage(2, 0);
            }
        }).execute();
    }

    /**
     * Reached from onCreate when neither the extras nor the static field supply an id; here it
     * always throws IllegalStateException.
     */
    protected String requireJournalId() {
        throw new IllegalStateException("ProjectID is not provided with extras, key: journal_id");
    }

    /**
     * Pending messages with the same code are removed first, so only the latest request of each
     * kind is delivered.
     */
    protected void sendDelayedMessage(int what, int delay) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open top panel first and finishes the activity only when the panel is
        // closed.
        if (isTopPanelOpen()) {
            toggleTopPanel();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The wake lock is created only when the preference is on; onResume acquires it and
        // onPause releases it under the same check.
        if (isWakeLockEnabled()) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        }
        sendDelayedMessage(1, 1000);
        Bundle extras = getIntent().getExtras();
        // Without extras, journalId keeps its current static value and showAd and showText keep
        // their defaults.
        if (extras != null) {
            journalId = extras.getString("journal_id");
            showAd = extras.getBoolean("show_ad", false);
            showText = extras.getBoolean("show_text", true);
        }
        if (journalId == null) {
            requireJournalId();
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static id means the next viewer must bring its own id in the extras.
        super.onDestroy();
        cleanUp();
        journalId = null;
        if (showAd) {
            ActivityHelper.runWhenReady(this, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up and down toggle the top and bottom panels and consume the key; other keys go to
        // the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                toggleTopPanel();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                toggleBottomPanel();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isWakeLockEnabled() && wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWakeLockEnabled() && wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The page the user left on is stored for getStartPage to read on the next open, and audio
        // stops while the activity is not visible.
        super.onStop();

        saveStartPage();
        MusicPlayer.stopPlayback();
        SoundEffectPlayer.stopAll();

    }

    private void saveStartPage() {
        // Both fields stay null until the journal loads, so stopping before then writes nothing.
        if (journal != null && pager != null) {
            prefs.edit().putInt(journal.id + "_start_page", pager.getCurrentItem()).commit();
        }
    }

    private void saveProgress(){
        if (journal != null) {
            prefs.edit().putInt(journal.id + "_progress", journal.getProgress()).commit();
        }
    }

    public void advanceProgress() {
        // Applies only to quest journals not yet at their last page. Example: with 5 pages,
        // progress 1 and page 1 showing, progress becomes 2, so the pager offers 3 pages and the
        // gallery undims page 3. Both adapters are refreshed and the value is saved.
        if (journal.quest == Boolean.TRUE && journal.getProgress() < (journal.getNumberOfPages() - 1)) {
            journal.setProgress(pager.getCurrentItem() + 1);
            pager.getAdapter().notifyDataSetChanged();
            ((BaseAdapter) previewGallery.getAdapter()).notifyDataSetChanged();
            saveProgress();
        }
    }

    /**
     * Gallery taps move the pager only to pages within the current progress; taps on dimmed later
     * pages are ignored.
     */
    private void setupGalleryClicks(final BlockableViewPager pager, final Gallery gallery) {
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= journal.getProgress()) {
                    pager.setCurrentItem(position, true);
                    topPanel.setOpen(false, true);
                }
            }
        });
    }

    /**
     * Builds the scroll and settle callback, registers it with the adapter, and posts one direct
     * settle call for the opening page.
     */
    private void setupPagerListener(final BlockableViewPager pager, final Journal journal, final Gallery gallery,
                                    final JournalPagerAdapter adapter) {
        final JournalPagerAdapter.PageChangeCallback callback = new JournalPagerAdapter.PageChangeCallback() {

            // Both counters live in this callback and persist across settles. No page has settled
            // yet, so the opening page counts as changed.
            int settleCount = 0;
            private int lastPosition = -1;

            @Override
            public void onPageSettled() {
                int currentPosition = pager.getCurrentItem();
                // Repeated settles on the same page skip this block and only refresh the gallery
                // selection, highlight and animation start below.
                if (currentPosition != lastPosition) {
                    settleCount++;
                    if (settleCount % 10 == 0) {
                        boolean adDue = showAd;
                    }
                    // Progress reaches at least the current page; Journal.setProgress never lowers
                    // it, so going back keeps the later pages that getCount (progress + 1) offers.
                    journal.setProgress(currentPosition);
                    showPageText(journal.getPageAtPosition(currentPosition));
                    // A Playable page that is not running when reached lets progress advance at
                    // once. getViewAt returns null for pages that are not instantiated or are
                    // shown as damaged, which fails the instanceof checks.
                    View currentView = adapter.getViewAt(currentPosition);
                    if (currentView instanceof Playable) {
                        if (!((Playable) currentView).isRunning()) {
                            advanceProgress();
                        }
                    }
                    // On the first settle lastPosition is -1, which has no view, so nothing is
                    // reset.
                    View oldView = adapter.getViewAt(lastPosition);
                    if (oldView instanceof Playable) {
                        ((Playable) oldView).reset();
                    }
                    lastPosition = currentPosition;
                    // Looping is restored for the new page when autoplay is on; onScrollStarted
                    // turns it off during a drag.
                    MusicPlayer.obtainInstance(JournalActivity.this).setLooping(isAutoplayEnabled());
                }
                gallery.setSelection(currentPosition, false);
                highlightSelectedPreview();
                // AnimationScheduler takes 1-based page numbers, here and in
                // JournalPagerAdapter.destroyItem.
                AnimationScheduler.onPageOpen(currentPosition + 1);
            }

            // Runs when the user starts dragging: page animations stop, looping stops and an open
            // top panel is closed.
            @Override
            public void onScrollStarted() {
                AnimationScheduler.onPageClose();
                MusicPlayer.obtainInstance(JournalActivity.this).setLooping(false);
                if (topPanel.v()) {
                    topPanel.setOpen(false, true);
                }
            }
        };
        adapter.setPageChangeCallback(callback);
        // The opening page settles too, once the pager has built it.
        pager.post(new Runnable() {
            @Override
            public void run() {
                callback.onPageSettled();
            }
        });
    }

    /**
     * Stops any playing audio, then uses the first Russian entry of the page. Its text fills the
     * bottom panel only when non-blank and showText is set, and its sound plays if one is given.
     * Without a Russian entry, the bottom panel is hidden.
     */
    private void showPageText(JournalPage page) {
        MusicPlayer.stopPlayback();
        SoundEffectPlayer.stopAll();
        for (PageTextAndSound textSound : page.getTextAndSounds()) {
            if (textSound.lang == Language.RU) {
                TextView bottomPanelText = (TextView) bottomPanel.findViewById(R.id.bottom_panel_content);
                String text = textSound.getText();
                boolean textVisible = false;
                if (!StringUtils.isBlank(text) && showText) {
                    textVisible = true;
                    bottomPanelText.setText(text);
                    // Scrolls back to the top so new text does not keep the previous page's scroll
                    // offset.
                    bottomPanelText.scrollTo(0, 0);
                }
                bottomPanel.setVisibility(textVisible ? View.VISIBLE : View.GONE);
                if (StringUtils.isNotBlank(textSound.sound)) {
                    MusicPlayer.obtainInstance(this).playFile(textSound.sound);
                }
                return;
            }
        }
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * Both toggles do nothing before setupViews assigns the panels.
     */
    private void toggleBottomPanel() {
        if (bottomPanel != null) {
            bottomPanel.setOpen(!bottomPanel.v(), false);
        }
    }

    private void toggleTopPanel() {
        if (topPanel != null) {
            topPanel.setOpen(!topPanel.v(), false);
        }
    }

    /**
     * Resets the previously highlighted preview to transparent, paints the gallery's selected view
     * in the highlight color and remembers it for the next call.
     */
    private void highlightSelectedPreview() {
        if (selectedPreview != null) {
            selectedPreview.setBackgroundColor(getResources().
                    getColor(android.R.color.transparent));
        }
        previewGallery.getSelectedView().setBackgroundColor(0xff0095b6);
        selectedPreview = previewGallery.getSelectedView();
    }
}

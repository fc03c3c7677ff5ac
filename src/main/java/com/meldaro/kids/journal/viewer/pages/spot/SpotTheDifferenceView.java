/*
 * Runs a spot-the-difference page. onPreparePage reads the difference pairs and creates the shared
 * state, setupClickListener wraps the click listener of every element named in a pair, and the
 * first tap on a pair marks both of its views and ticks the counter. reset removes the markers and
 * forgets the found pairs so the page can be played again. setupClickListener relies on
 * onPreparePage having run first.
 */
package com.meldaro.kids.journal.viewer.pages.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.ElementsPair;
import com.meldaro.kids.journal.entity.ElementsPairsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.effect.SoundEffectPlayer;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.PageLayout;
import com.meldaro.kids.journal.viewer.pages.RepeatCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pictures side by side. Each pair of spotTheDifference_DIFFERENCES is one difference: its element
 * in the first picture and its element in the second. A tap on either end finds the difference, which
 * is marked in both pictures and counts once; when every difference is found, play() runs.
 */
public class SpotTheDifferenceView extends JournalPageView {

    private ElementsPairsList differences;
    /**
     * Image views keyed by element position, so a pair's two 1-based positions lead straight to
     * the views to mark.
     */
    private SparseArray<ImageView> viewsByPosition;
    /**
     * The pairs already found; checking this list keeps a pair from being counted twice.
     */
    private List<ElementsPair> found;
    /**
     * The marker views added to this layout, kept so reset can remove exactly those and no element
     * views.
     */
    private List<View> markers;
    private RepeatCounter tracker;

    public SpotTheDifferenceView(Context context, JournalPage currentPage, BlockableViewPager blockableViewPager, int maxImageWidth, int maxImageHeight) {
        super(context, currentPage, blockableViewPager, maxImageWidth, maxImageHeight);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        tracker.reset();
        found.clear();
        for (View marker : markers) {
            removeView(marker);
        }
        markers.clear();
    }

    @Override
    protected void onPreparePage() {
        // The page must carry the differences under this name; if it is missing, the null fails at
        // getPairsCount below.
        differences = (ElementsPairsList) page.getProperty("spotTheDifference_DIFFERENCES");
        viewsByPosition = new SparseArray<>();
        found = new ArrayList<>();
        markers = new ArrayList<>();
        // One tick per difference found.
        tracker = new RepeatCounter(differences.getPairsCount(), this);
    }

    @Override
    protected void setupClickListener(final PageElement element, ImageView imageView) {
        final ElementsPair difference = differences.getPairForElement(element);
        // The pictures and any other element keep the default click behaviour.
        if (difference == null) {
            super.setupClickListener(element, imageView);
            return;
        }
        // Stored by position so the listener of either end can reach the view of the other end.
        viewsByPosition.put(element.position, imageView);
        imageView.setOnClickListener(new ElementClickListener(context, element, viewPager) {
            @Override
            public void onClick(View v) {
                // The element's own click action runs on every tap, before the found check, so
                // repeated taps still play it.
                super.onClick(v);
                if (found.contains(difference)) {
                    return;
                }
                // Recorded before marking, so a second tap on either end of this pair returns
                // early.
                found.add(difference);
                SoundEffectPlayer.getInstance(context).loadClickSound();
                // Both ends are marked, whichever end was tapped.
                mark(viewsByPosition.get(difference.first));
                mark(viewsByPosition.get(difference.second));
                tracker.tick();
            }
        });
    }

    /**
     * Covers the view's box with the correct-answer marker: the commonProperties_CORRECT_CLICK_IMAGE
     * image, or the built-in one.
     */
    private void mark(View view) {
        // Creates a new marker on each call. Its params copy the view's box, so it covers the same
        // area and does not move if the view's params change later. Added last, it draws over the
        // element.
        ImageView marker = new ImageView(context);
        // The property is read and the bitmap fetched again for every marker; when getBitmap gives
        // null, the built-in drawable is used instead.
        Bitmap customBitmap = getBitmap((String) page.getProperty("commonProperties_CORRECT_CLICK_IMAGE"));
        if (customBitmap != null) {
            marker.setImageBitmap(customBitmap);
        } else {
            marker.setImageResource(R.drawable.click_correct_default);
        }
        PageLayout.PositionLayoutParams box = (PageLayout.PositionLayoutParams) view.getLayoutParams();
        marker.setLayoutParams(new PageLayout.PositionLayoutParams(box.width, box.height, box.left, box.top));
        addView(marker);
        markers.add(marker);
    }
}

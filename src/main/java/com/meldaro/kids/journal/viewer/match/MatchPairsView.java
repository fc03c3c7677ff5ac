/*
 * Runs a match-the-pairs page using the ElementsPairsList stored under selectAndAct_PAIRS, which
 * links each pair's first element to its second. Tapping a first element selects it and sets it
 * pulsing. Tapping its second element while that first is selected fades the first, turns off its
 * clicks, swaps the second's image and ticks a RepeatCounter built from the pair count. Elements
 * outside any pair keep the default click behaviour.
 */
package com.meldaro.kids.journal.viewer.match;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import base.ui.anim.view.effects.PulseEffect;
import base.ui.anim.view.effects.ViewEffect;

import com.meldaro.kids.journal.entity.ElementClickAction;
import com.meldaro.kids.journal.entity.ElementsPair;
import com.meldaro.kids.journal.entity.ElementsPairsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.RepeatCounter;

/**
 * this.page - for original JournalPage object
 * this.pairs - for original ElementsPairsList
 * this.viewsByPosition (SparseArray<ImageView>) - map for ImageViews per position
 * this.tracker (RepeatCounter) - counts completed pairs and plays the page when all are done
 */
public class MatchPairsView extends JournalPageView {

    private ElementsPairsList pairs;
    private SparseArray<ImageView> viewsByPosition;
    private RepeatCounter tracker;
    /**
     * Position of the pulsing first element, or -1 when none is selected. SparseArray.get(-1) then
     * returns null, so there is no earlier animation to clear.
     */
    private int selectedPosition = -1;

    public MatchPairsView(Context context, JournalPage currentPage, BlockableViewPager blockableViewPager, int maxImageWidth, int maxImageHeight) {
        super(context, currentPage, blockableViewPager, maxImageWidth, maxImageHeight);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected void onPreparePage() {
        this.pairs = ((ElementsPairsList) page.getProperty("selectAndAct_PAIRS"));
        this.viewsByPosition = new SparseArray<>();
        this.tracker = new RepeatCounter(pairs.getPairsCount(), this);
    }

    @Override
    protected void setupClickListener(final PageElement element, final ImageView imageView) {
        final ElementsPair pair = pairs.getPairForElement(element);
        if (pair == null) {
            //nothing special prepared, use default click logic for element
            super.setupClickListener(element, imageView);
            return;
        }
        View.OnClickListener listener = null;
        // Only first elements go into viewsByPosition, because only they are ever selected and
        // later faded.
        if (element.position == pair.first) {
            viewsByPosition.append(element.position, imageView);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ElementClickAction clickAction = element.clickAction;
                    if (clickAction != null && !StringUtils.isBlank(clickAction.sound)) {
                        MusicPlayer.obtainInstance(context).playFile(element.clickAction.sound);
                    }

                    /* This is already selected, so already animated. */
                    if (selectedPosition == element.position) {
                        return;
                    }

                    /* Remove previous animation */
                    ImageView oldSelected = viewsByPosition.get(selectedPosition);
                    if (oldSelected != null) {
                        oldSelected.clearAnimation();
                    }

                    // Selecting another first element replaces the previous selection, so at most
                    // one first element pulses at a time.
                    selectedPosition = element.position;

                    /* Add new animation of pulse effect */
                    ViewEffect glow = new PulseEffect(context, imageView);
                    glow.setRepeat(true);
                    glow.setCount(10);
                    glow.start();
                }
            };
        } else if (element.position == pair.second) {
            listener = new ElementClickListener(context, element, viewPager) {
                @Override
                public void onClick(View v) {

                    setEnabled(false);
                    super.onClick(v);

                    // A second element completes only its own pair. With pair (2, 5), tapping 5
                    // while 2 is selected makes a match. Tapping 5 while 3 is selected returns
                    // here and leaves 3 selected.
                    if (selectedPosition != pair.first) {
                        return;
                    }

                    ImageView selected = viewsByPosition.get(selectedPosition);
                    if (selected != null) {

                        // The first element is faded and loses its listener, so a matched first
                        // element cannot be selected again.
                        selected.setVisibility(View.INVISIBLE);
                        selected.clearAnimation();
                        selected.setOnClickListener(null);

                        ViewUtils.setImageFaded(selected);

                        selected.setVisibility(View.VISIBLE);
                    }
                    // The pair is matched: nothing stays selected, so it counts once.
                    selectedPosition = -1;

                    ElementClickAction clickAction = element.clickAction;
                    if (clickAction != null) {
                        imageView.setImageBitmap(getBitmap(clickAction.newImage));
                    }

                    // One tick per completed pair; the counter was built with
                    // pairs.getPairsCount() as its target.
                    tracker.tick();
                }
            };
        } else {
            // An element that belongs to a pair but sits at neither of its positions gets no
            // listener from this method.
            return;
        }

        imageView.setOnClickListener(listener);
    }
}

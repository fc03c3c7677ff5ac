/*
 * Runs a find-all-correct-answers page. Element positions listed under
 * selectSeveralElements_CORRECT_ANSWER count as right, those under
 * selectSeveralElements_IGNORE_ANSWER get only the default click, and every other element is
 * wrong. A touch listener records where an image was touched, and the click that follows places a
 * correct or wrong marker centred on that point. An image scores at most once, since its marker is
 * created only on its first click. AnswerCounter plays the page when the correct taps reach the
 * size of the correct list.
 */
package com.meldaro.kids.journal.viewer.multichoice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.ElementsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.effect.SoundEffectPlayer;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.PageLayout;
import com.meldaro.kids.journal.viewer.pages.Playable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiChoiceView extends JournalPageView {

    private List<Integer> correctIds;
    private List<Integer> ignoreIds;
    /**
     * Maps each answered image to its marker view; an image is in this map exactly when it has
     * been answered.
     */
    private Map<View, View> markers;
    private AnswerCounter answerCounter;
    /**
     * Last touch position relative to the touched image. It is shared by all images and read by
     * the click that follows the touch.
     */
    private float touchX;
    private float touchY;

    public MultiChoiceView(Context context, JournalPage currentPage, BlockableViewPager blockableViewPager, int maxImageWidth, int maxImageHeight) {
        super(context, currentPage, blockableViewPager, maxImageWidth, maxImageHeight);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();

        // Removing every marker also empties the map, so each image can be answered and counted
        // again.
        answerCounter.reset();
        for (View v : markers.values()) {
            removeView(v);
        }
        markers.clear();
    }

    @Override
    protected void onPreparePage() {
        correctIds = new ArrayList<>();
        ignoreIds = new ArrayList<>();

        ElementsList answers = (ElementsList) page.getProperty("selectSeveralElements_CORRECT_ANSWER");
        if(answers != null) {
            correctIds.addAll(answers.getElements());
        }

        answers = (ElementsList) page.getProperty("selectSeveralElements_IGNORE_ANSWER");
        if(answers != null){
            ignoreIds.addAll(answers.getElements());
        }

        answerCounter = new AnswerCounter(correctIds.size(), this);
        markers = new HashMap<>();
    }

    @Override
    protected void setupClickListener(final PageElement element, final ImageView imageView) {

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        ElementClickListener clickListener = new ElementClickListener(context, element, viewPager) {

            private void placeMarker(View marker, View selectedImage) {
                // The marker is 2*scaleX by 2*scaleY, centred on the touch point in page
                // coordinates. With scaleX 40, left 100 and touchX 30, it is 80 wide and starts at
                // 100 + 30 - 40 = 90. The image's layout params must be PositionLayoutParams.
                float w = scaleX * 2f;
                float h = scaleY * 2f;
                PageLayout.PositionLayoutParams params = (PageLayout.PositionLayoutParams) selectedImage.getLayoutParams();

                marker.setLayoutParams(new PageLayout.PositionLayoutParams(Math.round(w), Math.round(h),
                        Math.round(params.left + touchX - w/2f), Math.round(params.top + touchY - h/2f)));
            }

            @Override
            public void onClick(View v) {
                // Ignored positions are checked first, so a position listed as both correct and
                // ignored never scores.
                if (ignoreIds.contains(element.position)) {
                    super.onClick(v);
                    return;
                }

                if(!markers.containsKey(v)) {
                    int defaultIconId;
                    String key;

                    if (correctIds.contains(element.position)) {
                        answerCounter.increment();
                        SoundEffectPlayer.getInstance(context).loadClickSound();
                        defaultIconId = R.drawable.click_correct_default;
                        key = "commonProperties_CORRECT_CLICK_IMAGE";
                    } else {
                        defaultIconId = R.drawable.click_wrong_default;
                        key = "commonProperties_WRONG_CLICK_IMAGE";
                    }

                    ImageView marker = new ImageView(context);
                    // A custom marker image named in the page properties takes priority; the
                    // built-in drawable is used when that bitmap comes back null.
                    Bitmap customBitmap = getBitmap((String) page.getProperty(key));
                    if(customBitmap != null){
                        marker.setImageBitmap(customBitmap);
                    } else {
                        marker.setImageResource(defaultIconId);
                    }

                    addView(marker);
                    // Brought to the front so the marker is drawn above the images.
                    marker.bringToFront();
                    markers.put(v, marker);
                }

                // Runs on every click, so a repeated tap moves the existing marker to the new
                // touch point without counting again.
                placeMarker(markers.get(v), v);

                super.onClick(v);
            }
        };

        imageView.setOnClickListener(clickListener);
    }

    /**
     * Counts correct answers and calls play() at the moment the count equals target. An empty
     * correct list never triggers play, because nothing ever calls increment.
     */
    private static class AnswerCounter {
        private int target;
        private int clicks = 0;
        private Playable callback;

        public AnswerCounter(int target, Playable callback) {
            this.target = target;
            this.callback = callback;
        }

        public void increment() {
            if(clicks == -1)
                return;

            if(++clicks == target)
                callback.play();
        }

        public void reset() {
            clicks = 0;
        }
    }

}

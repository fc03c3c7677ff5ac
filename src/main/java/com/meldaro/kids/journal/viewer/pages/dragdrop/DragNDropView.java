/*
 * Runs a drag-and-drop page. onPreparePage reads the pair list and creates the shared state,
 * setupClickListener gives each dragged element a touch listener and records its start box, and
 * drop decides whether a dropped element settles on its target or goes back. The same maps and
 * lists are used by reset, which clears progress and returns every dragged view to its start box.
 * onPreparePage must run before any element is set up, since setupClickListener reads pairs.
 */
package com.meldaro.kids.journal.viewer.pages.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.ElementsPair;
import com.meldaro.kids.journal.entity.ElementsPairsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.effect.SoundEffectPlayer;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.PageLayout.PositionLayoutParams;
import com.meldaro.kids.journal.viewer.pages.RepeatCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each pair of dragNDrop_PAIRS is an element to drag (first) and the element it goes onto (second).
 * Dropped with its centre on its target, the element settles in the middle of the target, runs its
 * click action and stays; dropped anywhere else, it goes back to its place. When every pair is done,
 * play() runs.
 */
public class DragNDropView extends JournalPageView {

    private ElementsPairsList pairs;
    /** The box each dragged view starts in, for going back. */
    private Map<View, PositionLayoutParams> startBoxes;
    /**
     * Holds the views already settled on their target; their touch listener stops handling events.
     */
    private List<View> placed;
    private RepeatCounter tracker;

    public DragNDropView(Context context, JournalPage currentPage, BlockableViewPager blockableViewPager, int maxImageWidth, int maxImageHeight) {
        super(context, currentPage, blockableViewPager, maxImageWidth, maxImageHeight);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void reset() {
        // super.reset runs first, then this view's own state is reset: the tracker goes back to
        // zero, placed is emptied so every view can be dragged again, and each dragged view moves
        // back to the start box copied in setupClickListener.
        super.reset();
        tracker.reset();
        placed.clear();
        for (Map.Entry<View, PositionLayoutParams> entry : startBoxes.entrySet()) {
            moveTo(entry.getKey(), entry.getValue().left, entry.getValue().top);
        }
    }

    @Override
    protected void onPreparePage() {
        // The page must carry a pairs value under this name; if it is missing, the null fails at
        // getPairsCount below.
        pairs = (ElementsPairsList) page.getProperty("dragNDrop_PAIRS");
        startBoxes = new HashMap<>();
        placed = new ArrayList<>();
        // One tick per element dropped on its target.
        tracker = new RepeatCounter(pairs.getPairsCount(), this);
    }

    @Override
    protected void setupClickListener(final PageElement element, final ImageView imageView) {
        // The pair lookup finds a pair that names this element at either end, but only the first
        // end becomes draggable.
        final ElementsPair pair = pairs.getPairForElement(element);
        // Targets and any other element keep the default click behaviour.
        if (pair == null || element.position != pair.first) {
            super.setupClickListener(element, imageView);
            return;
        }
        PositionLayoutParams box = (PositionLayoutParams) imageView.getLayoutParams();
        // Stored as a copy, because moveTo later changes the view's own params object in place;
        // storing that object itself would make the start box follow the drag.
        startBoxes.put(imageView, new PositionLayoutParams(box.width, box.height, box.left, box.top));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int downLeft;
            private int downTop;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A view that is already placed ignores touches and returns false, leaving the
                // event unhandled.
                if (placed.contains(v)) {
                    return false;
                }
                PositionLayoutParams params = (PositionLayoutParams) v.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates, since the view moves under the finger. Paging stays off
                        // while dragging so the pager does not take the move.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        downLeft = params.left;
                        downTop = params.top;
                        viewPager.setPagingEnabled(false);
                        // Brings the dragged view to the front so it draws above its target and
                        // the other elements while it moves.
                        v.bringToFront();
                        return true;
                    default:
                        // Every action other than down moves the view by the finger's travel since
                        // the down point: a down at raw x 300 with left 100, followed by raw x
                        // 340, gives left 140.
                        moveTo(v, downLeft + Math.round(event.getRawX() - downX), downTop + Math.round(event.getRawY() - downY));
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        // Any action other than down and move, such as up or cancel, ends the
                        // drag: paging comes back on and the drop is judged.
                        viewPager.setPagingEnabled(true);
                        // pair.second is a 1-based element position, so subtracting one gives the
                        // list index; this holds only while the page lists its elements in
                        // position order.
                        drop(element, imageView, page.getElementAtPosition(pair.second - 1));
                        return true;
                }
            }
        });
    }

    /**
     * Judges a drop by the dragged view's centre. With scale 32 on both axes, a target at x 3, y
     * 4, width 5, height 2 spans 96 to 256 across and 128 to 192 down. An 80 by 40 view at left
     * 150, top 140 has its centre at 190, 160, which is inside, so the view settles at 136, 140,
     * centred on 176, 160.
     */
    private void drop(PageElement element, ImageView view, PageElement target) {
        PositionLayoutParams params = (PositionLayoutParams) view.getLayoutParams();
        // The target's box, as addElements places it.
        Rect targetBox = new Rect(Math.round(target.x * scaleX), Math.round(target.y * scaleY),
                Math.round(target.x * scaleX) + Math.round(target.width * scaleX),
                Math.round(target.y * scaleY) + Math.round(target.height * scaleY));
        // Rect.contains counts the left and top edges but not the right and bottom ones, so a
        // centre lying exactly on the right edge misses.
        if (targetBox.contains(params.left + params.width / 2, params.top + params.height / 2)) {
            moveTo(view, targetBox.centerX() - params.width / 2, targetBox.centerY() - params.height / 2);
            // The view is marked as placed at once, so any later touch on it is ignored.
            placed.add(view);
            SoundEffectPlayer.getInstance(context).loadClickSound();
            // Builds the element's ElementClickListener and calls onClick directly, so a correct
            // drop runs the same click action that a tap would.
            new ElementClickListener(context, element, viewPager).onClick(view);
            tracker.tick();
        } else {
            // A miss sends the view back to the box recorded when its listener was set up, and the
            // drop can be tried again any number of times.
            PositionLayoutParams start = startBoxes.get(view);
            moveTo(view, start.left, start.top);
        }
    }

    /**
     * Changes only left and top on the params object the view already holds, then requests layout
     * so the new position takes effect; width and height stay as they are.
     */
    private void moveTo(View view, int left, int top) {
        PositionLayoutParams params = (PositionLayoutParams) view.getLayoutParams();
        params.left = left;
        params.top = top;
        view.requestLayout();
    }
}

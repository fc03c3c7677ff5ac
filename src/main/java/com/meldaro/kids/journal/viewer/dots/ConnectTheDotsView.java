/*
 * Lets a finger join a page's element regions in list order, drawing the reached segments plus a
 * live line from the current dot to the finger into the buffer canvas. Every touch goes through
 * drawHistory. It advances currentIndex when a small square around the finger overlaps the next
 * region, then plays that element's sound and image swap. Reaching the final region draws the
 * finished figure and calls the callback's play(). A later event may fade everything out, and
 * lifting the finger marks the drawing completed. setRegions resets progress for a new set of
 * regions.
 */
package com.meldaro.kids.journal.viewer.dots;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.meldaro.kids.journal.entity.ElementClickAction;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.Playable;
import com.meldaro.kids.journal.viewer.drawing.DrawPageElement;
import com.meldaro.kids.journal.viewer.drawing.DrawingCanvasView;

import java.util.List;

public class ConnectTheDotsView extends DrawingCanvasView {

    private int currentIndex = 0;
    private boolean closeLoop;
    private boolean lastDotReached = false;
    private boolean fadeOnComplete;
    private boolean animationStarted = false;

    public ConnectTheDotsView(BlockableViewPager pager, Context context, Playable callback,
                              boolean closeLoop, boolean fadeOnComplete) {
        super(pager, context, callback);
        this.closeLoop = closeLoop;
        this.fadeOnComplete = fadeOnComplete;
    }

    private Animation createFadeAnimation() {
        // From opaque to transparent over one second.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        return fadeOut;
    }

    /**
     * Redraws from an empty buffer: a dot plus a segment to the next dot for each index below
     * currentIndex, then the current dot. With currentIndex 2 this gives dots 0, 1, 2 and segments
     * 0-1 and 1-2. Since i + 1 never exceeds currentIndex, the loop stays in range.
     */
    private void drawLines(boolean closeLoop) {
        clearBuffer();
        float radius = paint.getStrokeWidth() / 2;
        for (int i = 0; i < currentIndex; i++) {
            bufferCanvas.drawCircle(regions.get(i).bounds.exactCenterX(),
                    regions.get(i).bounds.exactCenterY(), radius, paint);
            bufferCanvas.drawLine(regions.get(i).bounds.exactCenterX(), regions.get(i).bounds.exactCenterY(),
                    regions.get(i + 1).bounds.exactCenterX(), regions.get(i + 1).bounds.exactCenterY(), paint);
        }
        bufferCanvas.drawCircle(regions.get(currentIndex).bounds.exactCenterX(),
                regions.get(currentIndex).bounds.exactCenterY(), radius, paint);
        if (closeLoop) {
            bufferCanvas.drawLine(regions.get(currentIndex).bounds.exactCenterX(),
                    regions.get(currentIndex).bounds.exactCenterY(),
                    regions.get(0).bounds.exactCenterX(),
                    regions.get(0).bounds.exactCenterY(), paint);
        }
    }

    @Override
    protected boolean onTouchUp(MotionEvent event) {
        // Setting completed first makes this drawHistory call, and every later one, return false.
        if (lastDotReached)
            completed = true;
        return drawHistory(event);
    }

    @Override
    protected boolean drawHistory(MotionEvent event) {
        if (completed)
            return false;

        // After the last dot, events before the finger lifts draw nothing. The first of them
        // starts the one-off fade when it is enabled.
        if (lastDotReached) {
            if (fadeOnComplete && !animationStarted) {
                animationStarted = true;
                Animation fadeOut = createFadeAnimation();
                // Fill-after keeps the views transparent once the one-second fade ends. setRegions
                // and the page's reset() clear it.
                fadeOut.setFillAfter(true);
                for (DrawPageElement.ElementBounds elementBounds : regions) {
                    elementBounds.imageView.startAnimation(fadeOut);
                }
                startAnimation(fadeOut);
            }
            return true;
        }
        // Rebuilding the reached lines on each event erases the previous live line before the new
        // one is drawn.
        drawLines(false);
        int actionCode = event.getAction();
        if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_MOVE) {
            if (lastDotReached)
                return true;
            float radius = paint.getStrokeWidth() / 2;
            DrawPageElement.ElementBounds currentBounds = regions.get(currentIndex);
            // draw line from current point to finger
            bufferCanvas.drawLine(currentBounds.bounds.exactCenterX(),
                    currentBounds.bounds.exactCenterY(), event.getX(), event.getY(), paint);
            bufferCanvas.drawCircle(event.getX(), event.getY(), radius, paint);

            // Needs at least two regions. currentIndex+1 stays in range because reaching the last
            // index sets lastDotReached, and later calls return early above.
            DrawPageElement.ElementBounds nextBounds = regions.get(currentIndex + 1);
            // The finger is a square whose side equals the stroke width. With stroke width 20 and
            // a touch at (100, 200), the radius is 10 and the square spans (90, 190) to (110,
            // 210).
            Rect fingerBounds = new Rect(
                    Math.round(event.getX() - radius), Math.round(event.getY() - radius), // left, top
                    Math.round(event.getX() + radius), Math.round(event.getY() + radius)); // right, bottom
            // Only the next region in order is tested, so dots cannot be skipped.
            if (fingerBounds.intersect(nextBounds.bounds)) { // it reached next point
                currentIndex++;
                PageElement element = nextBounds.element;
                ElementClickAction action = element.clickAction;
                if (action != null) {
                    if (StringUtils.isNotBlank(action.sound))
                        MusicPlayer.obtainInstance(getContext())
                                .playFile(nextBounds.element.clickAction.sound);
                    if (StringUtils.isNotBlank(nextBounds.element.clickAction.newImage))
                        nextBounds.imageView.setImageBitmap(((JournalPageView) callback)
                                .getBitmap(nextBounds.element.clickAction.newImage));
                }
                // check if finish
                if (currentIndex == regions.size() - 1) {
                    // Redrawing after the live line replaces it with the finished figure, closed
                    // back to dot 0 when closeLoop is set.
                    lastDotReached = true;
                    drawLines(closeLoop);
                    callback.play();
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    public void setRegions(List<DrawPageElement.ElementBounds> regions, boolean toNormalize) {
        // Progress is reset before super.setRegions runs. Clearing each region view's animation
        // undoes a fade kept from a previous round.
        currentIndex = 0;
        lastDotReached = false;
        animationStarted = false;
        super.setRegions(regions, toNormalize);
        for (DrawPageElement.ElementBounds elementBounds : regions) {
            elementBounds.imageView.clearAnimation();
        }
    }
}

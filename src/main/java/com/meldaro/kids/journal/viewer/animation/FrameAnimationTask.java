/*
 * Plays a list of image files as a timed frame loop on one ImageView by posting a
 * self-rescheduling Runnable to a Handler. start() sets the running flag and posts the loop unless
 * a tick is already pending. stop() only clears the flag, so the loop ends at its next tick, and
 * release() also recycles the last bitmap. Each tick loads the next frame and recycles the one it
 * replaces. One-cycle animations stop after wrapping back to frame 0.
 */
package com.meldaro.kids.journal.viewer.animation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.FrameAnimation;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.viewer.JournalActivity;

import java.lang.ref.SoftReference;
import java.util.List;

public class FrameAnimationTask {

    /* Tasks scheduler */
    private final Handler handler;
    /* Image paths */
    private final List<String> framePaths;
    /* Custom Animation object */
    private final FrameAnimation animation;
    /* Last shown bitmap, recycled when replaced or released */
    private Bitmap previousBitmap = null;

    private final int delay;
    private boolean stopAtEnd;
    /* Current frame index */
    private int frameIndex;
    /* Reference to Image View */
    private final SoftReference<ImageView> viewRef;
    private boolean scheduled;
    /* Animation state */
    private boolean running;

    /*------------------------------------------------------------------------------------------*/

    public FrameAnimationTask(final ImageView view, final List<String> frames, FrameAnimation anim) {
        animation = anim;
        // The Handler posts to the Looper of the thread that builds the task, so frames are set on
        // that thread.
        handler = new Handler();
        this.framePaths = frames;
        // -1 makes the first tick advance to frame 0, the same frame the constructor shows.
        frameIndex = -1;
        viewRef = new SoftReference<>(view);
        running = false;
        scheduled = false;
        delay = anim.delay;
        view.setImageBitmap(loadFrame(0)); // initial set
    }

    /**
     * Loads frame bitmap by index
     */
    private Bitmap loadFrame(int index) {
        return CatalogFiles.loadInfoBitmap(framePaths.get(index), JournalActivity.journalId);
    }

    private Bitmap nextFrame() {
        // With 3 frames the index runs 0, 1, 2, then wraps to 0. When stopAtEnd is set, stop()
        // runs here and frame 0 is still shown. The tick already posted then finds running false
        // and exits.
        if (++frameIndex >= framePaths.size()) {
            frameIndex = 0;
            if (stopAtEnd) stop();
        }
        return loadFrame(frameIndex);
    }

    public FrameAnimation getAnimation() {
        return animation;
    }

    /**
     * Enables one cycle option
     */
    public void setStopAtEnd(boolean stopAtEnd) {
        this.stopAtEnd = stopAtEnd;
    }

    /**
     * Resumes the animation.
     */
    public synchronized void start() {
        running = true;
        // A tick is still pending, and setting running above keeps it going instead of adding a
        // second loop that would advance two frames per delay.
        if (scheduled) return; // previous animation is not over
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ImageView v = viewRef.get();
                // The next tick is posted before drawing, so the delay is measured from the start
                // of this tick.
                if (running && v != null) {
                    scheduled = true;
                    handler.postDelayed(this, delay);
                } else {
                    scheduled = false;
                    return;
                }
                // While the view is hidden, ticks keep coming but load nothing, so the frame index
                // does not advance.
                if (v.isShown()) {
                    Bitmap next = nextFrame();
                    if (previousBitmap != null) previousBitmap.recycle();
                    v.setImageBitmap(next);
                    previousBitmap = next;
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Stops the animation
     */
    public synchronized void stop() {
        running = false;
    }

    /**
     * Stops animation and recycles the last shown bitmap
     */
    public void release() {
        running = false;
        if (previousBitmap != null) previousBitmap.recycle();
    }

}

/*
 * Keeps one static registry of frame animations, each tied to the page number it was created for,
 * and drives them from page and click events. start() only builds and registers a task; nothing
 * plays until onPageOpen or onElementClick starts it. A page change runs that page's ON_OPEN tasks
 * and stops the rest, and cancel releases a page's tasks and removes them.
 */
package com.meldaro.kids.journal.viewer.animation;

import android.content.Context;
import android.widget.ImageView;

import com.meldaro.kids.journal.entity.FrameAnimation;
import com.meldaro.kids.journal.entity.enums.AnimationStart;
import com.meldaro.kids.journal.util.JournalFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnimationScheduler {

    private static final Map<FrameAnimationTask, Integer> animators =
            Collections.synchronizedMap(new HashMap<>());

    public static void start(Context context, ImageView view, FrameAnimation anim, int page) {
        // Frame names are the base image with index suffixes 0 to numberOfFrames - 1, so three
        // frames give suffixes 0, 1 and 2.
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < anim.numberOfFrames; i++) {
            String frame = JournalFiles.withIndexSuffix(anim.baseImage, i);
            frames.add(frame);
        }
        FrameAnimationTask task = new FrameAnimationTask(view, frames, anim);
        // A non-repeating animation plays one cycle and stops after wrapping back to frame 0.
        task.setStopAtEnd(!anim.repeat);
        animators.put(task, page);
    }

    /**
     * Start all On Open animation for current page.
     */
    public static void onPageOpen(int page) {
        for (Map.Entry<FrameAnimationTask, Integer> entry : animators.entrySet()) {
            FrameAnimationTask task = entry.getKey();
            // ON_CLICK tasks on the opened page also reach the else branch, so they are halted
            // too.
            if (entry.getValue() == page && task.getAnimation().start == AnimationStart.ON_OPEN) {
                task.start();
            } else {
                task.stop();
            }
        }
    }


    public static void onElementClick(FrameAnimation anim) {
        for (Map.Entry<FrameAnimationTask, Integer> entry : animators.entrySet()) {
            FrameAnimationTask task = entry.getKey();
            // Matching relies on FrameAnimation.equals, so every registered task equal to the
            // clicked animation starts, whatever page it was registered under.
            if (task.getAnimation().equals(anim) && anim.start == AnimationStart.ON_CLICK) {
                task.start();
            }
        }
    }

    /**
     * Stop all current animations
     */
    public static void onPageClose() { // stop all
        // -1 stops every task, as long as no task was registered under page -1.
        onPageOpen(-1);
    }

    /**
     * Deletes animation
     */
    public static void cancel(int pageNumber) {
        // The explicit iterator allows entries to be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<FrameAnimationTask, Integer>> iterator = animators.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FrameAnimationTask, Integer> entry = iterator.next();
            if (entry.getValue() == pageNumber) {
                entry.getKey().release();
                iterator.remove();
            }
        }
    }
}

/*
 * Lengthens short scroll requests so that the pager's page turns play slowly and decelerate as
 * they land.
 */
package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The journal pager's scroller: page turns, autoplay's among them, take at least SCROLL_DURATION ms.
 */
public class ViewPagerScroller extends Scroller {

    private static final int SCROLL_DURATION = 800;

    public ViewPagerScroller(Context context) {
        // DecelerateInterpolator starts each turn fast and slows it towards the end.
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Math.max only ever lengthens a scroll: a requested 250 ms becomes 800 ms, while a
        // requested 1200 ms stays 1200 ms.
        super.startScroll(startX, startY, dx, dy, Math.max(duration, SCROLL_DURATION));
    }
}

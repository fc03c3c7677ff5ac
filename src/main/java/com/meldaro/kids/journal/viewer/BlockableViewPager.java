package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that will not handle swipe events when blocked.
 * Misnomer: can also disable all interaction (touch, paging, etc.)
 */
public class BlockableViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean touchEnabled = true;

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void disableTouch() {
        touchEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both flags must be true before ViewPager sees the event; returning false lets the event
        // pass on to the child page instead.
        return touchEnabled && pagingEnabled && safeOnInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When blocked, the event is reported as unhandled, so the pager neither scrolls nor
        // consumes it.
        return touchEnabled && pagingEnabled && safeOnTouchEvent(event);
    }

    /**
     * Only these three exception types are caught; any other runtime exception still propagates.
     */
    private boolean safeOnInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | NullPointerException e) {
            // Swallow touch handling crashes and ignore the event
            return false;
        }
    }

    private boolean safeOnTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | NullPointerException e) {
            // Swallow touch handling crashes and ignore the event
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}

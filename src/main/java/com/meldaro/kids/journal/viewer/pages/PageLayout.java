/*
 * Lays out children at absolute pixel offsets: each child carries PositionLayoutParams with left
 * and top, onMeasure sizes the container to the bounding box of every child's offset plus measured
 * size plus padding, and onLayout places each child at padding plus offset with its measured size.
 * The layout-params overrides make every child hold PositionLayoutParams, which the casts in both
 * passes rely on. GONE children are skipped in both passes.
 */
package com.meldaro.kids.journal.viewer.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class PageLayout extends ViewGroup {

    /**
     * Width and height are the child's size in pixels; the attribute and copy constructors leave
     * left and top at 0.
     */
    public static class PositionLayoutParams extends ViewGroup.LayoutParams {
        public int top, left;

        public PositionLayoutParams(int width, int height, int left, int top) {
            super(width, height);
            this.left = left;
            this.top = top;
        }

        public PositionLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PositionLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public PageLayout(Context context) {
        super(context);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, ViewGroup.addView converts the params through
        // generateLayoutParams(LayoutParams).
        return p instanceof PositionLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new PositionLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PositionLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // The copy keeps only width and height, so a converted child is placed at the top-left
        // corner.
        return new PositionLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) { continue; }

            PositionLayoutParams params = (PositionLayoutParams) view.getLayoutParams();
            int left = parentLeft + params.left;
            int top = parentTop + params.top;

            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        int maxHeight = 0;
        int maxWidth = 0;

        // Children are measured from their own width and height, so the exact pixel sizes from
        // JournalPageView are kept.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) { continue; }
            PositionLayoutParams params = (PositionLayoutParams) view.getLayoutParams();

            // Example: a child at left 100 with measured width 200 needs 300 px of width.
            int width = params.left + view.getMeasuredWidth();
            int height = params.top + view.getMeasuredHeight();
            maxWidth = Math.max(maxWidth, width);
            maxHeight = Math.max(maxHeight, height);
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // An EXACTLY spec overrides the computed size; AT_MOST caps it at the given limit.
        int widthSizeAndState = resolveSize(maxWidth, widthMeasureSpec);
        int heightSizeAndState = resolveSize(maxHeight, heightMeasureSpec);

        setMeasuredDimension(widthSizeAndState, heightSizeAndState);
    }

}

/*
 * Sets up a connect-the-dots drawing page. It reads three page properties, passes two of them to a
 * ConnectTheDotsView used as the drawing surface, and hides the element chosen as the reveal image
 * until play() fades it in. Element views other than the completion indicator never consume
 * touches. reset() hides the reveal image again and clears any animation left on the drawing
 * surface.
 */
package com.meldaro.kids.journal.viewer.dots;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.drawing.DrawPageElement;
import com.meldaro.kids.journal.viewer.drawing.DrawingCanvasView;

public class ConnectTheDotsPageView extends DrawPageElement {

    private boolean lockLast;
    private boolean hideLines;
    private Integer imagePosition;
    private ImageView imageView;

    public ConnectTheDotsPageView(Context context, JournalPage page, BlockableViewPager viewPager, int screenWidth, int screenHeight) {
        super(context, page, viewPager, screenWidth, screenHeight);
    }

    @Override
    protected ImageView createBaseElementView(PageElement element) {
        // Only the completion indicator keeps the default view, which stays clickable for play().
        // Other element views return false from onTouchEvent, so they never consume touches.
        if (element.position == completionIndicator.intValue()) return super.createBaseElementView(element);

        return new AppCompatImageView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
    }
    @Override
    public void play() {
        // The reveal image goes from transparent to opaque over one second, started just before
        // the inherited play() runs.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(fadeIn);
        }
        super.play();
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * Besides hiding the reveal image, this clears the fade-out that ConnectTheDotsView may have
     * kept on itself with setFillAfter, so the drawing shows again.
     */
    @Override
    public void reset() {
        super.reset();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        drawView.clearAnimation();
    }

    @Override
    protected ImageView createImageView(PageElement element) {
        ImageView view = super.createImageView(element);
        // With no connectTheDots_IMAGE property, no view is captured, and play() then only calls
        // the parent.
        if (imagePosition != null && element.position == imagePosition) imageView = view;
        if (imagePosition != null && element.position == imagePosition) view.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void onPreparePage() {
        super.onPreparePage();
        // createImageView and createDrawView read these fields, so they affect only views created
        // after this runs. Each flag is true only when its property holds Boolean.TRUE; an absent
        // property leaves it false.
        imagePosition = (Integer) page.getProperty("connectTheDots_IMAGE");
        lockLast = (page.getProperty("connectTheDots_LOCK_LAST") == Boolean.TRUE);
        hideLines = (page.getProperty("connectTheDots_HIDE_LINES") == Boolean.TRUE);
    }

    @Override
    protected DrawingCanvasView createDrawView() {
        // lockLast becomes closeLoop, which joins the last dot back to the first. hideLines
        // becomes fadeOnComplete, which fades the dots and lines out once the last dot is reached.
        return new ConnectTheDotsView(viewPager, context, this, lockLast, hideLines);
    }

}

/*
 * Runs a journal page where the child either draws freely or colors a shape. When the page has a
 * draw_SHAPE property, the element at the draw_ZONE position keeps its image, and a FloodFill
 * colors part of it on each touch. Otherwise that element becomes a DrawingCanvasView, and the
 * elements listed in draw_ELEMENTS become target regions that the canvas clears as strokes cross
 * them. onPreparePage reads the page properties that createImageView and setupClickListener later
 * depend on, setupClickListener collects the regions, and onPageReady sorts them and hands them to
 * the canvas. Elements listed in draw_COLOR_CHOOSER switch the current color when tapped.
 */
package com.meldaro.kids.journal.viewer.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import lib.shared.common.core.animation.BaseAnimation;
import lib.shared.common.core.animation.SelectionAnimation;

import com.meldaro.kids.journal.entity.ElementsList;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.pages.PageLayout.PositionLayoutParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawPageElement extends JournalPageView {

    private int zone;
    protected DrawingCanvasView drawView;
    private float thickness;
    private List<Integer> elementPositions;
    private List<Integer> colorPositions;
    /**
     * Target regions gathered in setupClickListener; the same ElementBounds objects are shared
     * with the canvas, whose setRegions can replace their bounds.
     */
    private List<ElementBounds> regions;
    /**
     * Hex color without the leading '#', replaced by the fontColor of a tapped color chooser
     * element.
     */
    private String color = null;
    private String shape;
    private View selectedView = null;
    private ImageView image;
    /**
     * Only set in shape mode, by setupClickListener for the zone element.
     */
    private FloodFill fill;

    public DrawPageElement(Context context, JournalPage page, BlockableViewPager viewPager, int width, int height) {
        super(context, page, viewPager, width, height);
    }

    private boolean hasShape() {
        return shape != null;
    }

    /**
     * Needs fill or drawView to exist already, depending on the mode. Color.parseColor throws
     * IllegalArgumentException if color is not a valid hex string. In drawing mode the stroke
     * width is thickness scaled by scaleX, e.g. thickness 10 at scaleX 1.5 gives a 15 px stroke.
     */
    private void applyColor() {
        int parsedColor = Color.parseColor("#" + color);

        if (hasShape()) {
            fill.setColor(parsedColor);
        } else {
            drawView.setStroke(Math.round(scaleX * thickness), parsedColor);
        }
    }

    protected ImageView createBaseElementView(PageElement element) {
        return super.createImageView(element);
    }

    @Override
    public boolean isRunning() {
        // Reports running only in free drawing mode; shape pages return false.
        return !hasShape();
    }

    @Override
    public void reset() {
        super.reset();
        if (hasShape()) {
            fill.resetView(image);
        } else {
            // Passes false because the first setRegions call already shifted each shared
            // ElementBounds into canvas coordinates, and shifting again would misplace them. The
            // canvas removes regions only from its own list, so every region comes back.
            drawView.setRegions(regions, false);
        }
    }

    @Override
    protected ImageView createImageView(PageElement element) {
        // In drawing mode the zone element is replaced by the canvas, which is also kept in
        // drawView; in shape mode it stays a plain image so FloodFill can color it.
        if (element.position == zone && !hasShape()) {
            drawView = createDrawView();
            return drawView;
        } else {
            return createBaseElementView(element);
        }
    }

    @Override
    protected void onPreparePage() {
        // Missing element lists become empty lists. Thickness and zone are unboxed, so the page
        // must define draw_THICKNESS and draw_ZONE.
        ElementsList list = (ElementsList) page.getProperty("draw_ELEMENTS");
        elementPositions = list == null ? new ArrayList<Integer>() : list.getElements();

        regions = new ArrayList<>();

        ElementsList listColorChooser = (ElementsList) page.getProperty("draw_COLOR_CHOOSER");
        colorPositions = listColorChooser == null ? new ArrayList<Integer>() : listColorChooser.getElements();

        thickness = ((Float) page.getProperty("draw_THICKNESS"));

        color = (String) page.getProperty("draw_COLOR");
        zone = ((Integer) page.getProperty("draw_ZONE"));
        shape = ((String) page.getProperty("draw_SHAPE"));
    }

    @Override
    protected void onPageReady() {
        applyColor();
        // Regions arrive in the order elements are set up; sorting by index restores their order
        // in draw_ELEMENTS.
        Collections.sort(regions, new Comparator<ElementBounds>() {
            @Override
            public int compare(ElementBounds lhs, ElementBounds rhs) {
                return Integer.valueOf(lhs.index).compareTo(rhs.index);
            }
        });
        if (!hasShape()) {
            drawView.setRegions(regions, true);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        if (hasShape()) {
            fill.recycleAll();
        }
    }

    @Override
    protected void setupClickListener(final PageElement element, ImageView imageView) {
        if (hasShape() && element.position == zone) {
            image = imageView;
            // The zone image's current bitmap becomes the overlay drawn on top of fills, and the
            // bitmap named by shape decides which areas can be filled.
            fill = new FloodFill(((BitmapDrawable) imageView.getDrawable()).getBitmap(),
                    getBitmap(shape),
                    Color.parseColor("#" + color));
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial press fills; returning true claims the gesture so its later
                    // events come to this listener too.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        fill.fillAt((ImageView) v, event);
                        return true;
                    }
                    return false;
                }
            });
        } else if (!colorPositions.contains(element.position)) {
            super.setupClickListener(element, imageView);

            if (elementPositions.contains(element.position)) {
                final PositionLayoutParams layoutParams = ((PositionLayoutParams) imageView.getLayoutParams());

                // An element listed more than once yields one region per occurrence, each with its
                // own index. Example: left 100, top 50, width 200, height 80 gives Rect(100, 50,
                // 300, 130) in page coordinates.
                for (int i = 0; i < elementPositions.size(); i++) {
                    if (element.position == elementPositions.get(i)) {
                        regions.add(new ElementBounds(i, new Rect(layoutParams.left,
                                layoutParams.top,
                                layoutParams.width + layoutParams.left,
                                layoutParams.height + layoutParams.top), element, imageView));
                    }
                }
            }
        } else {
            // Color chooser elements skip the standard click listener. The color changes even when
            // the selected swatch is tapped again, but the animation only restarts for a different
            // swatch.
            imageView.setOnClickListener(new ElementClickListener(context, element, viewPager) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    color = element.fontColor;
                    applyColor();
                    if (selectedView != null) {
                        // Tapping the selected swatch again keeps its running animation instead of
                        // starting a second one.
                        if (selectedView.equals(v)) return;
                        selectedView.clearAnimation();
                    }

                    selectedView = v;

                    BaseAnimation animation = new SelectionAnimation(DrawPageElement.this.context, selectedView);
                    animation.setRepeating(true);
                    animation.start();
                }
            });
        }
    }

    protected DrawingCanvasView createDrawView() {
        return new DrawingCanvasView(viewPager, context, this);
    }

    /**
     * Pairs a target element with its rectangle; index is the element's position in draw_ELEMENTS
     * and orders the regions.
     */
    public static class ElementBounds {

        public int index;
        public Rect bounds;
        public PageElement element;
        public ImageView imageView;

        public ElementBounds(int index, Rect bounds, PageElement element, ImageView imageView) {
            this.index = index;
            this.bounds = bounds;
            this.element = element;
            this.imageView = imageView;
        }

        @Override
        public String toString() {
            return index + ". Element position: " + element.position + ", name: " + element.name;
        }
    }
}

/*
 * Collects finger strokes in an offscreen bitmap and tracks which target regions they have
 * touched. Each drawn point or segment yields a dirty rectangle. Regions intersecting it are
 * dropped, and once none remain the view is marked completed and the given Playable is played.
 * While a finger is down or moving, drawing disables paging of the pager; any other action ends
 * the stroke and enables paging again. onSizeChanged must create the buffer before drawing, and
 * setRegions needs the view's PositionLayoutParams.
 */
package com.meldaro.kids.journal.viewer.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import lib.shared.common.core.util.Checks;

import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.pages.Playable;
import com.meldaro.kids.journal.viewer.pages.PageLayout.PositionLayoutParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawingCanvasView extends ImageView {

    protected final Playable callback;
    protected final List<DrawPageElement.ElementBounds> regions = new ArrayList<>();
    private final Rect dirtyRect = new Rect();
    protected Canvas bufferCanvas;
    protected final Paint paint;
    /**
     * Set once every region is cleared; it stops further region checks until setRegions resets it.
     */
    protected volatile boolean completed = false;
    /**
     * -1 marks that no stroke is in progress, so the next point starts a new stroke instead of
     * joining the previous one.
     */
    private int lastY = -1;
    private int lastX = -1;
    private Bitmap buffer;
    private int strokeWidth = 30;
    private BlockableViewPager pager;
    private boolean dragging;

    public DrawingCanvasView(BlockableViewPager pager, Context context, Playable playable) {
        super(context);

        this.pager = pager;

        Checks.checkNotNull(playable, "playable cannot be null");
        this.callback = playable;

        // Default paint; setStroke replaces its width and color.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);
        paint.setColor(0x99349AFF);
    }

    /**
     * Removes through the iterator while looping. If the list started empty, the first touch
     * completes the page.
     */
    private void removeIntersecting(Rect dirtyRect) {
        Iterator<DrawPageElement.ElementBounds> iter = regions.iterator();

        while (iter.hasNext()) {
            if (Rect.intersects(dirtyRect, iter.next().bounds)) {
                iter.remove();
            }
        }

        checkCompleted();
    }

    private void drawPoint(int x, int y, float size) {
        // With a previous point the segment is joined, and the dirty box spans both ends padded by
        // half the stroke. Example: last (10, 20), now (40, 25), width 30 gives (-5, 5, 55, 40).
        if (lastX != -1 && lastY != -1) {
            bufferCanvas.drawLine(lastX, lastY, x, y, paint);
            dirtyRect.set(Math.min(lastX, x) - strokeWidth / 2,
                    Math.min(lastY, y) - strokeWidth / 2,
                    Math.max(lastX, x) + strokeWidth / 2,
                    Math.max(lastY, y) + strokeWidth / 2);
        } else {
            // A lone first point gets a box reaching a full stroke width on each side.
            dirtyRect.set(x - strokeWidth, y - strokeWidth, x + strokeWidth, y + strokeWidth);
        }
        // The circle rounds segment ends so consecutive segments join smoothly.
        bufferCanvas.drawCircle(x, y, strokeWidth / 2, paint);
        lastX = x;
        lastY = y;

        if (!completed)
            removeIntersecting(dirtyRect);
        invalidate(dirtyRect);
    }

    protected boolean onTouchUp(MotionEvent event) {
        // Ends the stroke so the next touch does not draw a line from this point.
        lastX = lastY = -1;
        return true;
    }


    protected void checkCompleted() {
        if (regions.isEmpty()) {
            completed = true;
            callback.play();
        }
    }

    protected void clearBuffer() {
        if (bufferCanvas != null) {
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    protected boolean drawHistory(MotionEvent event) {
        int historySize = event.getHistorySize();
        // A move event batches earlier samples; drawing them in order keeps fast strokes from
        // turning into long straight jumps.
        for (int i = 0; i < historySize; i++) {
            drawPoint((int) event.getHistoricalX(i),
                    (int) event.getHistoricalY(i),
                    event.getHistoricalSize(i));
        }
        drawPoint((int) event.getX(), (int) event.getY(), event.getSize());
        return true;
    }

    public void setRegions(List<DrawPageElement.ElementBounds> collection, boolean toNormalize) {
        regions.clear();
        // Page rectangles are shifted by the view's own left and top into canvas coordinates.
        PositionLayoutParams plp = ((PositionLayoutParams) getLayoutParams());
        int dx = plp.left;
        int dy = plp.top;
        if (toNormalize) {
            for (DrawPageElement.ElementBounds region : collection) {
                final Rect rect = new Rect(region.bounds);
                rect.offset(-dx, -dy);
                // The shifted rectangle replaces the bounds of the caller's object, so later calls
                // with the same objects must pass false.
                region.bounds = rect;
                regions.add(region);
            }
        } else {
            regions.addAll(collection);
        }

        // Clears drawn strokes and allows completion again.
        clearBuffer();
        completed = false;
        invalidate();
    }

    public void setStroke(int width, int color) {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buffer != null) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new transparent buffer of the view size replaces the old one, so strokes drawn before
        // a resize are lost.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();

        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, 0, 0, null);

        buffer = bitmap;
        bufferCanvas = canvas;

        clearBuffer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Only down and move draw; up, cancel and other actions end the stroke.
        dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;

        if (!dragging) {
            pager.setPagingEnabled(true);
            return onTouchUp(event);
        }

        boolean result = drawHistory(event);
        // drawHistory always returns true, so paging stays off while drawing.
        pager.setPagingEnabled(!result);
        return result;
    }
}

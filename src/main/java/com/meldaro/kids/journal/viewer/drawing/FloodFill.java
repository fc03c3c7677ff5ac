/*
 * Colors the enclosed areas of a shape image where the user taps. fillAt maps the touch from view
 * to bitmap coordinates, and floodFill scans the transparent area of the source bitmap around that
 * point into a boolean mask. applyMask then paints the masked pixels into result, which is
 * combined with the overlay into a new bitmap shown in the view. result keeps every earlier fill,
 * so colors build up until resetView replaces it; mask lives only for one fillAt call.
 */
package com.meldaro.kids.journal.viewer.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.meldaro.kids.journal.util.LayoutCalculator;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

    private int fillColor;
    /**
     * Indexed [x][y], sized to the bitmap last filled; null between fills.
     */
    private boolean mask[][];
    private Bitmap source, result;
    private Bitmap overlay;

    public FloodFill(Bitmap overlay, Bitmap source, int fillColor) {
        this.fillColor = fillColor;
        this.source = source;
        this.overlay = overlay;
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }


    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Scanline fill over the transparent area around the point; filled pixels
     * and the opaque pixels bordering them are marked in the mask.
     */
    private void floodFill(Point point, int oldColor, int newColor, Bitmap inputBitmap) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        // Allocated before the early return, so applyMask always finds a mask after this call,
        // even an empty one.
        mask = new boolean[width][height];

        if (oldColor == newColor) {
            return;
        }

        Queue<Point> queue = new LinkedList<>();
        Point pointTemp = point;
        int[] pixels = new int[width * height];
        // Works on a copy of the pixels; source itself is not changed.
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Scanline loop: from each seed, walk left to the start of its transparent run, then paint
        // rightward to its end, queuing seeds above and below. Tapping a pixel that is not
        // transparent fills nothing.
        while (true) {
            int x = pointTemp.x;
            int y = pointTemp.y;
            while (x > 0 && isTransparent(pixelAt(pixels, width, x - 1, y))) {
                --x;
            }
            boolean spanUp = false;
            boolean spanDown = false;
            while (x < width && isTransparent(pixelAt(pixels, width, x, y))) {
                // Writing newColor into the copy makes the pixel count as opaque, so it is not
                // scanned again.
                pixels[y * width + x] = newColor;
                mask[x][y] = true;
                if (y + 1 < height - 1
                        && !isTransparent(pixelAt(pixels, width, x, y + 1))) {
                    mask[x][y + 1] = true;
                }

                if (x + 1 < width - 1 && !isTransparent(pixelAt(pixels, width, x + 1, y))) {
                    mask[x + 1][y] = true;
                }
                if (x - 1 > 0 && !isTransparent(pixelAt(pixels, width, x - 1, y))) {
                    mask[x - 1][y] = true;
                }
                if (y - 1 > 0 && !isTransparent(pixelAt(pixels, width, x, y - 1))) {
                    mask[x][y - 1] = true;
                }
                // spanUp and spanDown queue one seed per contiguous transparent run above or
                // below, not one per pixel.
                if (!spanUp && y > 0 && isTransparent(pixelAt(pixels, width, x, y - 1))) {
                    queue.add(new Point(x, y - 1));
                    spanUp = true;
                } else if (spanUp && y > 0 && !isTransparent(pixelAt(pixels, width, x, y - 1))) {
                    spanUp = false;
                }
                if (!spanDown && y < height - 1 && isTransparent(pixelAt(pixels, width, x, y + 1))) {
                    queue.add(new Point(x, y + 1));
                    spanDown = true;
                } else if (spanDown && y < height - 1 && !isTransparent(pixelAt(pixels, width, x, y + 1))) {
                    spanDown = false;
                }
                ++x;
            }

            pointTemp = queue.poll();
            if (pointTemp == null) {
                break;
            }
        }


    }

    private int pixelAt(int[] pixels, int w, int x, int y) {
        return pixels[x + (y * w)];
    }

    private boolean isTransparent(int pixel) {
        // Pixels with alpha under 50 count as open, so faint anti-aliased edge pixels are filled
        // too.
        return Color.alpha(pixel) < 50;
    }

    /**
     * The bitmap must be at least as large as the mask; pixels outside the mask keep earlier
     * fills.
     */
    public void applyMask(Bitmap bitmap, int color) {
        int width = mask.length;
        int height = mask[0].length;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (mask[x][y]) {
                    pixels[x + (y * width)] = color;
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void fillAt(ImageView imageView, MotionEvent e) {
        final LayoutCalculator.Bounds croppedImage = LayoutCalculator.cropBounds(source.getWidth(),
                source.getHeight(),
                imageView.getWidth(),
                imageView.getHeight());

        int x = Math.round(e.getX());
        int y = Math.round(e.getY());

        // Removes the centred margin around the displayed image, then scales to bitmap pixels.
        // Example: view 1000x800, displayed 800x800, source 400x400, touch (500, 400) gives x 400,
        // y 400 and bitmap point (200, 200).
        x -= (imageView.getWidth() - croppedImage.width) / 2;
        y -= (imageView.getHeight() - croppedImage.height) / 2;
        int bitmapX = Math.round((x * 1f) * source.getWidth() / croppedImage.width);
        int bitmapY = Math.round((y * 1f) * source.getHeight() / croppedImage.height);

        // Taps outside the bitmap are ignored, as are taps on a result pixel already in the
        // current color; a different color repaints the area.
        if (bitmapX >= 0
                && bitmapY >= 0
                && bitmapX < source.getWidth()
                && bitmapY < source.getHeight()
                && result.getPixel(bitmapX, bitmapY) != fillColor) {
            floodFill(new Point(bitmapX, bitmapY),
                    Color.TRANSPARENT,
                    fillColor,
                    source);

            applyMask(result, fillColor);

            Paint paint = new Paint();
            // result is drawn first and the overlay on top, so outlines stay visible over the
            // fill.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            Bitmap newResult = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(newResult);
            canvas.drawBitmap(result, 0, 0, paint);
            canvas.drawBitmap(overlay, 0, 0, paint);

            // Drops the mask; floodFill allocates a new one on the next tap.
            mask = null;

            imageView.setImageBitmap(newResult);
        }

    }

    /**
     * After this neither this object nor the overlay shown in the view can be drawn again.
     */
    public void recycleAll() {
        recycleBitmap(source);
        recycleBitmap(overlay);
        recycleBitmap(result);
    }

    public void resetView(ImageView image) {
        // Shows the bare overlay and restarts result as a blank transparent bitmap, discarding all
        // fills.
        image.setImageBitmap(overlay);
        recycleBitmap(result);
        result = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    public void setColor(int color) {
        // Affects later taps only; colored areas keep their colors.
        fillColor = color;
    }
}

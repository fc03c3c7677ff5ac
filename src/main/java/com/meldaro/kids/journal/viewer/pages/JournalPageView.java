/*
 * Turns one journal page into a view: the constructor converts element grid coordinates to pixels,
 * paints the page background once into an off-screen bitmap that onDraw copies, and adds one image
 * view per element, plus a scrolling text view for elements with text, each placed through
 * PageLayout offsets. Element bitmaps are kept in a per-page cache keyed by path, while background
 * images are loaded without caching and recycled once drawn. play swaps the completion element's
 * image, gives it a page-turn click and an optional animation, then after 200 ms advances the
 * activity's progress and queues the next music phrase. reset restores the original images of
 * elements that have a click image, and releaseResources recycles the background and every cached
 * bitmap.
 */
package com.meldaro.kids.journal.viewer.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import base.ui.anim.view.effects.click.ClickEffect;

import com.meldaro.kids.journal.entity.ElementClickAction;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.entity.PageElement;
import com.meldaro.kids.journal.entity.enums.ElementAlign;
import com.meldaro.kids.journal.sound.music.MusicPlayer;
import com.meldaro.kids.journal.util.BitmapProvider;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.LayoutCalculator;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.kids.journal.viewer.JournalActivity;
import com.meldaro.kids.journal.viewer.animation.AnimationFactory;
import com.meldaro.kids.journal.viewer.animation.AnimationScheduler;
import com.meldaro.kids.journal.viewer.clicks.ElementClickListener;
import com.meldaro.kids.journal.viewer.clicks.SoundClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalPageView extends PageLayout implements Playable {

    /**
     * When true, element image views and text views get the translucent highlightColor background
     * so their bounds are visible.
     */
    public static boolean showBorders;

    /**
     * Filled only through getBitmap (cache flag true) and emptied, with each bitmap recycled, by
     * releaseResources.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Views whose click action has a new image, mapped to the bitmap they first showed so reset
     * can put it back; that bitmap may be null.
     */
    private final Map<ImageView, Bitmap> animatedViews = new HashMap<>();
    protected BlockableViewPager viewPager;
    /**
     * Stays null if createBitmap returned null, and then onDraw paints nothing behind the
     * children.
     */
    private Bitmap cachedBackground;

    /**
     * Pixels per grid unit; -1 only until the constructor sets them.
     */
    protected float scaleX = -1;
    protected float scaleY = -1;

    /**
     * Position of the element that acts as the completion marker, or -1 when the page has no such
     * property.
     */
    protected Integer completionIndicator;
    /**
     * Set in addElements for a textless element whose position equals completionIndicator; it gets
     * no click listener there, and play gives it one.
     */
    private ImageView completionView;
    protected Context context;
    private final Paint darkPaint;
    private final Paint lightPaint;
    protected JournalPage page;
    private final int highlightColor = Color.argb(100, 75, 154, 233);
    protected int pageWidth;
    protected int pageHeight;

    /**
     * Subclass overrides of onPreparePage, createImageView, setupClickListener and onPageReady all
     * run inside this constructor, before the subclass's own field initializers.
     */
    public JournalPageView(Context context, JournalPage page, BlockableViewPager pager, int width, int height) {
        super(context);

        this.viewPager = pager;
        // ViewGroups skip onDraw by default; without this the cached background would never be
        // painted.
        setWillNotDraw(false);
        this.context = context;
        this.page = page;

        // Example: a 1000 x 600 page gives 40 px per grid unit both ways, so an element at x = 2.5
        // starts at 100 px.
        pageWidth = width;
        pageHeight = height;
        // page coordinates are given on a 25 x 15 grid
        scaleX = pageWidth * 1f / 25;
        scaleY = pageHeight * 1f / 15;

        darkPaint = new Paint();
        darkPaint.setARGB(100, 0, 0, 0);

        lightPaint = new Paint();
        lightPaint.setARGB(50, 75, 154, 233);

        // Must come before addElements, which calls intValue() on completionIndicator and would
        // throw on null; pageWidth and pageHeight must already be set for buildBackground.
        readCompletionIndicator();
        buildBackground();

        addElements(page.getElements());

        onPageReady();
    }

    /**
     * RGB_565 has no alpha and uses two bytes per pixel; the result can be null, which
     * buildBackground checks.
     */
    private Bitmap createBitmap() {
        return CatalogFiles.decodeSafely(new BitmapProvider() {
            @Override
            public Bitmap decode() {
                return Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
            }
        });
    }

    private void readCompletionIndicator() {
        // The property must be an Integer or absent; any other type fails the cast with a
        // ClassCastException.
        completionIndicator = (Integer) page.getProperty("commonProperties_COMPLETION_INDICATOR");
        if (completionIndicator == null) { completionIndicator = -1; }

        onPreparePage();
    }

    private void buildBackground() {
        Bitmap bitmap = createBitmap();
        if (bitmap == null) { return; }

        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // White underlies everything, so a blank color, a missing image or tile gaps leave the
        // page white.
        canvas.drawColor(Color.WHITE);

        paintBackground(canvas);
        cachedBackground = bitmap;
    }

    private void paintBackground(Canvas canvas) {
        Bitmap background;
        // backgroundType must be non-null, since a switch on a null enum throws
        // NullPointerException; other values paint nothing.
        switch (page.backgroundType) {
            case COLOR:
                if (!StringUtils.isBlank(page.color)) {
                    // page.color is hex without the leading '#'; Color.parseColor throws
                    // IllegalArgumentException on text it can't parse.
                    canvas.drawColor(Color.parseColor("#" + page.color));
                }
                break;
            case IMAGE:
                if (StringUtils.isBlank(page.background)) { break; }
                background = loadBitmap(page.background, false);
                if (background != null) {
                    // The bounds from fitBounds select a source rectangle within the image, which
                    // is then stretched over the whole page.
                    LayoutCalculator.Bounds bounds = LayoutCalculator.fitBounds(background.getWidth(), background.getHeight(),
                            pageWidth, pageHeight);
                    canvas.drawBitmap(background, new Rect(bounds.offsetX, bounds.offsetY, bounds.offsetX + bounds.width,
                            bounds.offsetY + bounds.height), new Rect(0, 0, pageWidth, pageHeight), null);
                }
                recycleBitmap(background);
                break;
            case TILE:
                tileBackground(canvas);
                break;
            case IMAGE_STRETCH:
                if (StringUtils.isBlank(page.background)) { break; }
                background = loadBitmap(page.background, false);
                if (background != null) {
                    // A null source rectangle takes the whole image, so it is stretched to the
                    // page size regardless of its aspect ratio.
                    canvas.drawBitmap(background, null, new Rect(0, 0, pageWidth, pageHeight), null);
                }
                recycleBitmap(background);
                break;
        }
    }

    private void tileBackground(Canvas canvas) {
        if (StringUtils.isBlank(page.background)) { return; }

        // Loaded outside the cache like the other backgrounds, since it is recycled below; an
        // image that fails to load leaves the page white.
        Bitmap bitmap = loadBitmap(page.background, false);
        if (bitmap == null) { return; }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The inclusive bound draws the last partial tile; a 1000 px page with 300 px tiles draws
        // columns at 0, 300, 600 and 900, the last one clipped.
        for (int i = 0; i <= pageWidth / bitmapWidth; i++) {
            for (int j = 0; j <= pageHeight / bitmapHeight; j++) {
                canvas.drawBitmap(bitmap, i * bitmapWidth, j * bitmapHeight, null);
            }
        }
        recycleBitmap(bitmap);
    }

    private Bitmap loadBitmap(String path, boolean cache) {
        // A cached hit is returned whatever the cache flag says; null results are never stored, so
        // a path that fails to load is retried on every call.
        if (bitmapCache.containsKey(path)) {
            return bitmapCache.get(path);
        } else {
            // Files are looked up for the journal held in the static JournalActivity.journalId.
            Bitmap bitmap = CatalogFiles.loadInfoBitmap(path, JournalActivity.journalId);
            if (bitmap != null && cache) {
                bitmapCache.put(path, bitmap);
            }
            return bitmap;
        }
    }

    /**
     * widthMoreHeight means the view box is relatively wider than the image, so fitting leaves
     * horizontal slack and only the left/right part of align counts; otherwise only top/bottom
     * counts. Example: a 200x100 box with a 100x100 image is wider, so TOP_LEFT gives FIT_START;
     * TOP falls through to FIT_CENTER.
     */
    private ImageView.ScaleType scaleTypeFor(boolean widthMoreHeight, PageElement element) {
        if (widthMoreHeight) {
            if (element.align == ElementAlign.TOP_LEFT || element.align == ElementAlign.LEFT || element.align == ElementAlign.BOTTOM_LEFT) {
                return ImageView.ScaleType.FIT_START;
            }
            if (element.align == ElementAlign.TOP_RIGHT || element.align == ElementAlign.RIGHT || element.align == ElementAlign.BOTTOM_RIGHT) {
                return ImageView.ScaleType.FIT_END;
            }
        } else {
            if (element.align == ElementAlign.TOP_LEFT || element.align == ElementAlign.TOP || element.align == ElementAlign.TOP_RIGHT) {
                return ImageView.ScaleType.FIT_START;
            }
            if (element.align == ElementAlign.BOTTOM_LEFT || element.align == ElementAlign.BOTTOM || element.align == ElementAlign.BOTTOM_RIGHT) {
                return ImageView.ScaleType.FIT_END;
            }
        }
        return ImageView.ScaleType.FIT_CENTER;
    }

    @Override
    public void play() {
        if (completionView != null) {
            // completionView is non-null only when addElements found the marker element, so the
            // lookup here is skipped on pages without one.
            final PageElement element = page.getElementAtPosition(completionIndicator - 1);
            ElementClickAction action = element.clickAction;
            if (action != null) {
                completionView.setImageBitmap(getBitmap(action.newImage));
                completionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // goToPage is 1-based, so 3 selects pager item 2; values outside the
                        // adapter's range are ignored.
                        int target = element.clickAction.goToPage - 1;
                        if (target >= 0 && target < viewPager.getAdapter().getCount()) {
                            viewPager.setCurrentItem(target, true);
                        }
                    }
                });

                // The factory may return null, in which case the view just shows the new image.
                ClickEffect animation = AnimationFactory.create(element.clickAction.animation, context, completionView);
                if (animation != null) {
                    animation.start();
                }
            }
        }

        // Runs whether or not a completion view exists; context must be a JournalActivity or the
        // cast throws when the runnable fires.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((JournalActivity) context).advanceProgress();
                MusicPlayer.obtainInstance(context).runWhenCompleted(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.obtainInstance(context).playNextPhrase();
                    }
                });
            }
        }, 200);
    }

    @Override
    public boolean isRunning() {
        // Always false: play starts its work and returns without tracking whether it is still
        // running.
        return false;
    }

    @Override
    public void reset() {
        // Only views registered in addElements are restored; after releaseResources the map is
        // empty and this does nothing.
        for (Map.Entry<ImageView, Bitmap> entry : animatedViews.entrySet()) {
            ImageView view = entry.getKey();
            view.clearAnimation();
            view.setImageBitmap(entry.getValue());
        }
    }

    @SuppressWarnings("deprecation")
    protected void addElements(List<PageElement> list) {
        // Each element's image view and its text scroll view share one params object, so the text
        // covers exactly the image's box.
        for (final PageElement element : list) {
            int width = Math.round(element.width * scaleX);
            int height = Math.round(element.height * scaleY);

            int left = Math.round(element.x * scaleX);
            int top = Math.round(element.y * scaleY);
            PageLayout.PositionLayoutParams params = new PageLayout.PositionLayoutParams(width, height, left, top);
            final ImageView view = createImageView(element);
            Bitmap bitmap = getBitmap(element.image);
            view.setImageBitmap(bitmap);

            // Scale types are set only when a bitmap loaded; otherwise the ImageView keeps its
            // default FIT_CENTER.
            if (Boolean.TRUE.equals(element.stretch) && (bitmap != null)) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (element.align != null && element.align != ElementAlign.DEFAULT && bitmap != null) {
                boolean widthMoreHeight = (width * 1f / height) > (bitmap.getWidth() * 1f / bitmap.getHeight());
                view.setScaleType(scaleTypeFor(widthMoreHeight, element));
            }

            if (element.clickAction != null && StringUtils.isNotBlank(element.clickAction.newImage)) {
                animatedViews.put(view, bitmap);
            }

            view.setLayoutParams(params);

            if (showBorders) {
                view.setBackgroundColor(highlightColor);
            }

            // Applied after the border highlight, so an element background color replaces it.
            if (StringUtils.isNotBlank(element.textBackgroundColor)) {
                view.setBackgroundColor(Color.parseColor("#" + element.textBackgroundColor));
            }
            ViewUtils.setImageAlphaCompat(element.alpha, view);
            addView(view);

            if (!element.getTextAndSounds().isEmpty()) {
                // Only the first text entry is shown; the others are not used here.
                String text = element.getTextAndSounds().get(0).getText();
                if (!StringUtils.isBlank(text)) {
                    TextView textView = new TextView(context);
                    textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    textView.setText(text);

                    Integer fontSize = element.fontSize;
                    if (fontSize == null) { fontSize = 15; }

                    textView.setPadding(0, 0, 10, 0);

                    float scale = context.getResources().getDisplayMetrics().density;

                    float scaleFont = isTablet(context) ? 1.5f : 1.2f;
                    // The size is in pixels: fontSize x 1.5 on tablets or 1.2 otherwise, x
                    // density, so 15 on a tablet at density 2.0 gives 45 px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * scaleFont * scale);

                    textView.setTextColor(StringUtils.isBlank(element.fontColor) ? Color.BLACK : Color.parseColor("#" + element.fontColor));
                    if (showBorders) {
                        textView.setBackgroundColor(highlightColor);
                    }

                    ScrollView scrollView = new ScrollView(context);
                    scrollView.setScrollbarFadingEnabled(false);
                    scrollView.addView(textView);
                    scrollView.setLayoutParams(params);
                    // Added after the image view, so it is drawn on top of it.
                    addView(scrollView);

                    if (element.clickAction != null && StringUtils.isNotBlank(element.clickAction.sound)) {
                        textView.setOnClickListener(new SoundClickListener(context, element.clickAction.sound));
                    }
                }
            } else {
                // Only textless elements get an image click listener; elements with a text entry,
                // even a blank one, get none on the image.
                if (completionIndicator.intValue() != element.position) {
                    setupClickListener(element, view);
                } else {
                    completionView = view;
                }
            }
            if (element.frameAnimation != null) {
                // Frame animations start for every element that has one, text or not, tagged with
                // the page position.
                AnimationScheduler.start(context, view, element.frameAnimation, page.position);
            }
        }
    }

    /**
     * Hook for subclasses to supply another ImageView; called once per element from the
     * constructor.
     */
    protected ImageView createImageView(PageElement element) {
        return new ImageView(context);
    }

    /**
     * Cached load shared by element images and play's replacement image; returns null when the
     * file fails to load.
     */
    public Bitmap getBitmap(String filePath) {
        return loadBitmap(filePath, true);
    }

    /**
     * Called after completionIndicator is read and before the background and elements are built.
     */
    protected void onPreparePage(){

    }

    public boolean isTablet(Context context) {
        // Large and xlarge screen-size buckets both count as tablets; small and normal do not.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cachedBackground != null) {
            canvas.drawBitmap(cachedBackground, 0, 0, null);
        }
    }

    /**
     * Called once all elements have been added, as the last step of the constructor.
     */
    protected void onPageReady() {

    }

    protected void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) { bitmap.recycle(); }
    }

    /**
     * Cached bitmaps are recycled and the cache emptied, so a later getBitmap loads the file
     * again.
     */
    public void releaseResources() {
        animatedViews.clear();
        recycleBitmap(cachedBackground);

        for (Bitmap bitmap : bitmapCache.values()) {
            recycleBitmap(bitmap);
        }
        bitmapCache.clear();
    }

    /**
     * Default click handling for textless, non-completion elements; subclasses may replace it.
     */
    protected void setupClickListener(PageElement element, ImageView view) {
        view.setOnClickListener(new ElementClickListener(context, element, viewPager));
    }
}

/*
 * A ViewPager that fetches a banner list in the background, shows each banner as a tappable image
 * page and advances pages on its own. The constructor starts the list fetch, then either installs
 * a BannerAdapter or hides the view when nothing came back, and it ties auto-scroll to the pager's
 * idle state. Each page's image is downloaded by a BannerImageTask into a shared weak-reference
 * cache, and the first image decoded fixes the pager's height through setSize. Tapping a page
 * opens a link, switches the enclosing catalog pager to a category or shows a journal's
 * description.
 */
package com.meldaro.kids.journal.catalog.main.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.catalog.CatalogPagerAdapter;
import com.meldaro.kids.journal.catalog.main.HeaderGridView;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.Logger;
import com.meldaro.kids.journal.util.ViewUtils;

import lib.common.app.base.util.NetworkUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerView extends ViewPager {

    private static final int AUTO_SCROLL_MESSAGE = 1;
    /**
     * Five seconds between automatic page advances, counted from the moment the pager last became
     * idle or auto-scroll was resumed.
     */
    private static final long AUTO_SCROLL_DELAY = 5000L;

    private StructuredCatalogActivity activity;
    /**
     * The grid's grandparent, cast to ViewPager in the constructor and later to
     * CatalogPagerAdapter for category banners, so the grid must sit two levels inside the
     * category pager.
     */
    private ViewPager parentPager;
    private HeaderGridView gridView;
    /**
     * Set by BannerAdapter from the page width fraction; image heights are scaled against it.
     */
    private int bannerWidth;
    /**
     * Zero means not yet sized; setSize only acts while it is zero.
     */
    private int bannerHeight;
    /**
     * Keyed by the full image URL; weak values let bitmaps no longer shown be reclaimed, after
     * which they are downloaded again.
     */
    private final Map<String, WeakReference<Bitmap>> bitmapCache;

    public BannerView(StructuredCatalogActivity context, HeaderGridView gridView) {
        super(context);
        this.bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
        this.activity = context;
        this.gridView = gridView;
        this.parentPager = (ViewPager) gridView.getParent().getParent();
        this.setId(NO_ID);
        this.setClipChildren(false);
        // Keeps two pages on each side alive, so their image downloads start before they are
        // scrolled into view.
        this.setOffscreenPageLimit(2);
        this.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.grid_items_padding));

        AppUtils.executeTask(new AsyncTask<Void, Void, List<Banner>>() {
            @Override
            protected List<Banner> doInBackground(Void... params) {
                String bannerUrl = AppUtils.getBannerUrl(activity, "banner.xml");
                // Both a connection and a reachable URL are required; otherwise the empty list
                // hides the view in onPostExecute.
                boolean shouldLoadBanners = NetworkUtils.isConnected(activity) && AppUtils.isUrlReachable(bannerUrl);
                if (shouldLoadBanners) {
                    return Banner.load(bannerUrl);
                }

                return new ArrayList<Banner>();
            }

            @Override
            protected void onPostExecute(List<Banner> banners) {
                // An empty list, whether from no connection, an unreachable URL or a failed parse,
                // removes any adapter and hides the banner.
                if (banners.isEmpty()) {
                    BannerView.this.setAdapter(null);
                    BannerView.this.setVisibility(GONE);
                    return;
                }
                BannerView.this.setAdapter(new BannerAdapter(activity, banners));
                BannerView.this.setVisibility(VISIBLE);
            }
        });
        this.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling cancels the pending advance and idle queues a new one. The
                // handler does not reschedule itself: its own page change goes through settling
                // back to idle here, which queues the next advance and keeps the cycle going.
                if (state != SCROLL_STATE_IDLE) {
                    autoScrollHandler.removeMessages(AUTO_SCROLL_MESSAGE);
                } else {
                    autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_MESSAGE, AUTO_SCROLL_DELAY);
                }

            }
        });

    }

    // The height is taken once, from the first banner image that loads.
    private synchronized void setSize(int height) {
        if (bannerHeight != 0) {
            return;
        }
        bannerHeight = height;
        // The banner takes full width and the computed height; the grid adapter is then notified
        // so the header holding the banner is measured again.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, bannerHeight));
        ((HeaderGridView.HeaderViewGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
        // Posted so the fade-in runs after the new layout; it is skipped if an animation is
        // already set.
        post(new Runnable() {
            @Override
            public void run() {
                if (getAnimation() != null) return;
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.banner_fade_in);
                startAnimation(animation);
            }
        });
    }

    /**
     * Each message advances one page and wraps from the last to the first, e.g. with 3 banners on
     * page 2 the next page is 0.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case AUTO_SCROLL_MESSAGE:
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null && adapter.getCount() > 0) {
                        setCurrentItem(
                                getCurrentItem() == adapter.getCount() - 1 ? 0 : getCurrentItem() + 1);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    public void pauseAutoScroll() {
        autoScrollHandler.removeMessages(AUTO_SCROLL_MESSAGE);
    }

    public void resumeAutoScroll() {
        autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_MESSAGE, AUTO_SCROLL_DELAY);
    }

    private class BannerImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Weak, so a page destroyed while its image downloads is not kept alive by the task.
         */
        private WeakReference<ImageView> imageViewRef;

        public BannerImageTask(Context context, ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // A full URL, already resolved by instantiateItem.
            final String url = params[0];
            // Entries are weak, so a collected bitmap, like a recycled one, counts as missing and
            // is downloaded again.
            Bitmap cached = bitmapCache.containsKey(url) ? bitmapCache.get(url).get() : null;
            if (cached == null || cached.isRecycled()) {
                InputStream in = null;
                try {
                    URL bannerUrl = new URL(url);
                    in = bannerUrl.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    bitmapCache.put(url, new WeakReference<Bitmap>(bitmap));
                } catch (Exception e) {
                    Logger.logMessage(e.getMessage());
                    e.printStackTrace();
                } finally {
                    CatalogFiles.closeQuietly(in);
                }
            }
            // Reads the cache again: a failed download leaves no entry or an entry holding null,
            // so null is returned; otherwise it returns whatever the entry still references.
            return bitmapCache.get(url) != null ? bitmapCache.get(url).get() : null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                // Drops the view reference; the bitmap stays untouched in the cache.
                imageViewRef = null;
                return;
            }
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    if (bitmap == null) {
                        ViewUtils.setBackgroundCompat(imageView, null);
                        return;
                    }
                    // Scales the image to the banner width keeping its aspect ratio, e.g.
                    // bannerWidth 900 and an image of 1800x600 give coefficient 0.5 and height
                    // 300.
                    int originalWidth = bitmap.getWidth();
                    int originalHeight = bitmap.getHeight();
                    float coefficient = bannerWidth * 1.0f / originalWidth;
                    int height = Math.round(coefficient * originalHeight);
                    setSize(height);
                    // The image is the background, while the foreground drawable is the theme's
                    // touch highlight set in instantiateItem.
                    ViewUtils.setBackgroundCompat(imageView, new BitmapDrawable(getResources(), bitmap));
                    return;
                }
            }

            if (bitmap != null) {
                // The view is gone, so the bitmap is freed; its cache entry then fails the
                // isRecycled check and the next request downloads it again.
                bitmap.recycle();
            }

        }
    }

    private class BannerAdapter extends PagerAdapter {

        private List<Banner> banners;
        private Context context;

        public BannerAdapter(Context context, List<Banner> banners) {
            this.banners = banners;
            // Page width fraction times the pager's current width, e.g. a 1000px pager and a
            // fraction of 0.9 give 900. The height is reset so the first image of this adapter
            // sizes the view again.
            bannerWidth = Math.round(getWidth() * getPageWidth(0));
            bannerHeight = 0;
            this.context = context;
        }

        /**
         * Resolves the theme's selectableItemBackground to give pages touch feedback, recycling
         * the TypedArray once the drawable is read.
         */
        private Drawable loadSelectableBackground() {
            final int[] attrs = {android.R.attr.selectableItemBackground};
                final TypedArray ta = context.obtainStyledAttributes(attrs);
                final Drawable selectableBackground = ta.getDrawable(0);
                ta.recycle();
                return selectableBackground;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Every page has the same width, read as a float fraction of the pager width from the
            // banner_width dimension resource.
            TypedValue value = new TypedValue();
            getResources().getValue(R.dimen.banner_width, value, true);
            return value.getFloat();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Banner banner = banners.get(position);
            ImageView imageView = new ImageView(context);
            BannerImageTask imageTask = new BannerImageTask(context, imageView);
            // banner.image is turned into a full URL before the download starts; the result
            // arrives later in BannerImageTask.onPostExecute.
            AppUtils.executeTask(imageTask, AppUtils.getBannerUrl(getContext(), banner.image));
            container.addView(imageView);
            imageView.setImageDrawable(loadSelectableBackground());
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click is tracked before the type check, so banners with an unknown type
                    // are still counted.
                    AppUtils.trackEvent(context, "click", "banner", banner.data);
                    if (banner.type == null) {
                        return;
                    }
                    switch (banner.type) {
                        case LINK:
                            AppUtils.openUrlWithFallback(banner.data, context, false);
                            break;
                        case CATEGORY:
                            CatalogPagerAdapter adapter = (CatalogPagerAdapter) parentPager.getAdapter();
                            // Searches the category pager for the first category whose id equals
                            // the banner data and smooth-scrolls to it; no match leaves the pager
                            // where it is.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (adapter.getCategory(i).id.equals(banner.data)) {
                                    parentPager.setCurrentItem(i, true);
                                    break;
                                }
                            }
                            break;
                        case JOURNAL:
                            // The journal id is looked up in the activity's scheme; an unknown id
                            // shows nothing.
                            JournalInfo info = activity.getScheme().findInfoById(banner.data);
                            if (info != null) ViewUtils.showDescription(activity.getSupportFragmentManager(), null, info);
                        default:
                            break;
                    }

                }
            });
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

    }
}

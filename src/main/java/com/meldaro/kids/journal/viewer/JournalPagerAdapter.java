/*
 * Supplies the journal's pages to BlockableViewPager, building a page view for each position from
 * its page type and tracking live views by position so the activity can look them up and release
 * them. The constructor installs a page change listener that turns pager scroll states into the
 * two PageChangeCallback events, which JournalActivity registers after creating the adapter. Only
 * progress + 1 pages are exposed, so later pages appear when the activity raises progress and
 * calls notifyDataSetChanged.
 */
package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.entity.JournalPage;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.viewer.pages.JournalPageView;
import com.meldaro.kids.journal.viewer.animation.AnimationScheduler;
import com.meldaro.kids.journal.viewer.dots.ConnectTheDotsPageView;
import com.meldaro.kids.journal.viewer.pages.dragdrop.DragNDropView;
import com.meldaro.kids.journal.viewer.drawing.DrawPageElement;
import com.meldaro.kids.journal.viewer.flip.FindPairsView;
import com.meldaro.kids.journal.viewer.match.MatchPairsView;
import com.meldaro.kids.journal.viewer.multichoice.MultiChoiceView;
import com.meldaro.kids.journal.viewer.pages.spot.SpotTheDifferenceView;

public class JournalPagerAdapter extends PagerAdapter {

    private final Context context;
    private final BlockableViewPager pager;

    private final Journal journal;
    /**
     * Holds only views that instantiateItem built successfully; entries are removed in destroyItem
     * and cleared by releaseViews.
     */
    private final SparseArray<JournalPageView> pageViews = new SparseArray<>();
    /**
     * Read once at construction and passed as the width and height of every page view.
     */
    private final Point screenSize;
    private PageChangeCallback pageChangeCallback;

    public JournalPagerAdapter(Context context, Journal journal, BlockableViewPager pager) {
        this.context = context;
        this.journal = journal;
        this.pager = pager;
        screenSize = ViewUtils.getScreenSize(context);
        // Replaces any listener set on the pager before, so scroll events reach only this
        // adapter's callback.
        pager.setOnPageChangeListener(createPageChangeListener());
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // A user drag reports onScrollStarted, and reaching idle, after a drag or a smooth
                // setCurrentItem, reports onPageSettled; the settling state in between is ignored.
                // Nothing is reported until setPageChangeCallback is called.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (pageChangeCallback != null) {
                        pageChangeCallback.onScrollStarted();
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pageChangeCallback != null) {
                        pageChangeCallback.onPageSettled();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        };
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Damaged-page TextViews are removed the same way but have no resources to release.
        if (object instanceof JournalPageView) {
            ((JournalPageView) object).releaseResources();
        }
        container.removeView((View) object);
        pageViews.remove(position);
        // Page animations are keyed by 1-based page number, matching AnimationScheduler.onPageOpen
        // in the activity.
        AnimationScheduler.cancel(position + 1);
    }

    @Override
    public int getCount() {
        // Example: progress 2 exposes pages 0 to 2, and progress 0 shows only the first page.
        return journal.getProgress() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            JournalPage page = journal.getPageAtPosition(position);
            JournalPageView journalPageView;
            // Page types not listed fall back to the plain JournalPageView.
            switch (page.pageType) {
                case FIND_A_PAIR:
                    journalPageView = new FindPairsView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case SPOT_THE_DIFFERENCE:
                    journalPageView = new SpotTheDifferenceView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case DRAG_N_DROP:
                    journalPageView = new DragNDropView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case SHOW_ELEMENTS:
                    journalPageView = new MultiChoiceView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case DRAW:
                    journalPageView = new DrawPageElement(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case SELECT_AND_ACT:
                    journalPageView = new MatchPairsView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                case CONNECT_THE_DOTS:
                    journalPageView = new ConnectTheDotsPageView(context, page, pager, screenSize.x, screenSize.y);
                    break;
                default:
                    journalPageView = new JournalPageView(context, page, pager, screenSize.x, screenSize.y);
            }
            container.addView(journalPageView);
            pageViews.put(position, journalPageView);
            return journalPageView;
        } catch (Exception e) {
            e.printStackTrace();
            TextView damagedView = new TextView(context);
            damagedView.setText(R.string.error_slide_damaged);
            container.addView(damagedView);
            return damagedView;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the added view itself, so an identity comparison matches it.
        return view == object;
    }

    /**
     * Called from JournalActivity.cleanUp; afterwards getViewAt returns null for every position.
     */
    public void releaseViews() {
        for (int i = 0; i < pageViews.size(); i++) {
            pageViews.get(pageViews.keyAt(i)).releaseResources();
        }
        pageViews.clear();
    }

    /**
     * Returns null for positions not currently instantiated, including -1.
     */
    public View getViewAt(int position) {
        return pageViews.get(position);
    }

    public void setPageChangeCallback(PageChangeCallback pageChangeCallback) {
        this.pageChangeCallback = pageChangeCallback;
    }

    public interface PageChangeCallback {
        void onScrollStarted();

        void onPageSettled();
    }
}

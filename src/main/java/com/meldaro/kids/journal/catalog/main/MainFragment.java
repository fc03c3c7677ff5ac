/*
 * Shows one Category's journals in a HeaderGridView, optionally topped by a BannerView header, and
 * opens a journal's description when a cell is tapped. The category and banner flag come from the
 * constructor or setShowBanner, and they round-trip through the saved-state Bundle. On Lollipop or
 * later, arguments holding reveal_animation_x make the root appear through a circular reveal from
 * that point; otherwise it simply becomes visible. refresh() notifies whichever adapter the grid
 * returns, and the banner's auto-scroll follows onPause and onResume.
 */
package com.meldaro.kids.journal.catalog.main;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.main.banner.BannerView;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.ViewUtils;

public class MainFragment extends BaseFragment implements Refreshable {
    private Category category;
    /**
     * Read only in onViewCreated, so changing it after the view exists has no effect until the
     * view is created again.
     */
    private boolean showBanner = false;
    /**
     * Stays null unless a banner header was added; the pause and resume hooks skip it then.
     */
    private BannerView bannerView;

    public MainFragment() {
    }

    public MainFragment(Category category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never invoked.
        setHasOptionsMenu(true);
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("key_category");
            showBanner = savedInstanceState.getBoolean("key_banner", false);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final HeaderGridView grid = (HeaderGridView) view.findViewById(R.id.main_view_grid);
        grid.setEmptyView(view.findViewById(R.id.empty_main_fragment));

        // The header count check keeps a second banner off a grid that already has a header.
        if (showBanner && grid.getHeaderViewCount() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bannerView = new BannerView((StructuredCatalogActivity) getActivity(), grid);
            grid.addHeader(bannerView);
        }

        // category must be non-null here. It comes from the constructor or from saved state, and
        // onDestroy sets it to null.
        grid.setAdapter(new JournalAdapter(getActivity(), category.journalsInfo));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each header row takes numColumns adapter positions. With 3 columns and 1 header,
                // tapping position 5 picks journalsInfo.get(2).
                JournalInfo journalInfo = category.journalsInfo.get(position - grid.getNumColumns() * grid.getHeaderViewCount());
                ViewUtils.showDescription(getActivity().getSupportFragmentManager(), (ImageView) view.findViewById(R.id.journal_icon), journalInfo);
            }
        });

        final View rootView = view.findViewById(R.id.main_fragment_root);
        // createCircularReveal needs Lollipop, and the reveal also needs the x coordinate in the
        // arguments.
        if (AppUtils.isLollipopOrLater() && getArguments() != null && getArguments().containsKey("reveal_animation_x")) {
            // Posted so rootView has been laid out and its width and height are not 0.
            grid.post(new Runnable() {
                @Override
                public void run() {
                    int x = getArguments().getInt("reveal_animation_x");
                    int y = getArguments().getInt("reveal_animation_y");
                    int w = rootView.getWidth();
                    int h = rootView.getHeight();

                    // The radius reaches the farthest corner. For x=100, y=200 on a 1080x1920
                    // root, xMax is 980 and yMax is 1720, giving a radius of about 1979.6.
                    int xMax = Math.max(x, w - x);
                    int yMax = Math.max(y, h - y);
                    float radius = (float) Math.sqrt(xMax * xMax + yMax * yMax);

                    Animator anim = ViewAnimationUtils.createCircularReveal(rootView, x, y, 0, radius);
                    // Made visible just before the reveal starts, so the reveal is what the user
                    // sees appear.
                    rootView.setVisibility(View.VISIBLE);
                    anim.start();
                }
            });
        } else
            rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putSerializable("key_category", category);
        outState.putBoolean("key_banner", showBanner);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On every menu creation, group 2 is hidden and group 1 is shown while this fragment adds
        // to the menu.
        menu.setGroupVisible(2, false);
        menu.setGroupVisible(1, true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on category is null, so isMyLibrary and the item click listener must not run
        // after this point.
        category = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void refresh() {
        // Does nothing before the view exists or after it is destroyed.
        if (getView() == null) return;
        ListAdapter adapter = ((HeaderGridView) getView()
                .findViewById(R.id.main_view_grid)).getAdapter();
        // A header-wrapping adapter is notified through notifyChanged; any other adapter is cast
        // to BaseAdapter, which the JournalAdapter set in onViewCreated satisfies.
        if (adapter instanceof HeaderGridView.HeaderViewGridAdapter)
            ((HeaderGridView.HeaderViewGridAdapter) adapter).notifyChanged();
        else
            ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    public boolean isMyLibrary() {
        // Putting the constant first means a null id gives false rather than an exception.
        return "my_lib".equals(category.id);
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Every fragment transaction uses fade_in on enter and fade_out on exit, whatever transit
        // and nextAnim are.
        int id = enter ? R.anim.fade_in : R.anim.fade_out;
        return AnimationUtils.loadAnimation(getActivity(), id);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null)
            bannerView.pauseAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null)
            bannerView.resumeAutoScroll();
    }
}

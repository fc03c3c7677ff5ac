package com.meldaro.kids.journal.catalog.catalog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.main.BaseFragment;
import com.meldaro.kids.journal.entity.Category;
import com.meldaro.kids.journal.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of category pages under a tab strip. The category list is saved with instance state under
 * KEY_CATEGORIES.
 */
public class CatalogFragment extends BaseFragment {


    private ArrayList<Category> categories;
    private CatalogPagerAdapter adapter;

    /**
     * Set once state has been saved. Below API 11, i0 uses it to tell a configuration change from
     * a real teardown.
     */
    private boolean saving = false;

    public CatalogFragment(List<Category> categories) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        this.categories = new ArrayList<Category>(categories);
    }

    public CatalogFragment() {
    }

    private void setupPager(View view) {
        if (view != null) {
            final ViewPager pager = (ViewPager) view.findViewById(R.id.catalog_pager);
            adapter = new CatalogPagerAdapter(x(), categories);
            pager.setAdapter(adapter);

            final PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) view.findViewById(R.id.catalog_pager_strip);
            indicator.setViewPager(pager);
        }
    }

    @Override
    public View h0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void B0(View view, Bundle savedInstanceState) {
        setupPager(view);
        ViewUtils.setupLibraryButton(l(), (FloatingActionButton) view.findViewById(R.id.fab));
    }

    @Override
    public void d0(Bundle savedInstanceState) {
        super.d0(savedInstanceState);
        if (categories == null) {
            // Restores only when no list came through the constructor, as when the fragment is
            // rebuilt with the empty one.
            categories = (ArrayList<Category>) savedInstanceState.get(KEY_CATEGORIES);
        }
    }

    @Override
    public void y0(Bundle outState) {
        outState.putSerializable(KEY_CATEGORIES, categories);
        super.y0(outState);
        saving = true;
    }

    @Override
    public void i0() {
        super.i0();

        // Pages are removed only if the activity is neither changing configuration nor finishing.
        // Otherwise only the tracked set is forgotten. If removal throws, the set is still
        // cleared.
        if ((Build.VERSION.SDK_INT >= 11 ? !l().isChangingConfigurations() : !saving)
                && !l().isFinishing()) {
            try {
                adapter.removeFragments(x());
            } catch (Exception e) {
                adapter.clearInstantiated();
            }
        } else {
            adapter.clearInstantiated();
        }

        // Cleared so that the next d0 reads the list from saved state.
        categories = null;
    }

    @Override
    public void k0() {
        super.k0();
    }

    private static final String KEY_CATEGORIES = "key_categories";
}

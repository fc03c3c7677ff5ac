/*
 * Shows one tabbed pager page per category, with a tab strip above it and a library button. The
 * category list comes from the list constructor, or from the saved bundle when the fragment was
 * built with the no-arg constructor. onDestroy decides whether the page fragments leave the
 * fragment manager: they are removed only when the activity is neither being reconfigured nor
 * finishing. In every other case the adapter just forgets which pages it tracked.
 */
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

public class CatalogFragment extends BaseFragment {


    private ArrayList<Category> categories;
    private CatalogPagerAdapter adapter;

    /**
     * Set once state has been saved. Below API 11, onDestroy uses it to tell a configuration change from
     * a real teardown.
     */
    private boolean saving = false;

    public CatalogFragment(List<Category> categories) {
        // Copied into an ArrayList, which is Serializable, so onSaveInstanceState can put it in
        // the bundle.
        this.categories = new ArrayList<Category>(categories);
    }

    /**
     * Leaves categories null, so onCreate must find the list in the saved bundle.
     */
    public CatalogFragment() {
    }

    private void setupPager(View view) {
        if (view != null) {
            final ViewPager pager = (ViewPager) view.findViewById(R.id.catalog_pager);
            // Pages go into the manager that holds this fragment, not a child manager, so
            // onDestroy removes them itself.
            adapter = new CatalogPagerAdapter(getFragmentManager(), categories);
            pager.setAdapter(adapter);

            final PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) view.findViewById(R.id.catalog_pager_strip);
            // The strip takes its tab titles from the adapter's getPageTitle.
            indicator.setViewPager(pager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupPager(view);
        ViewUtils.setupLibraryButton(getActivity(), (FloatingActionButton) view.findViewById(R.id.fab));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (categories == null) {
            // Also runs after onDestroy has nulled the field on a reused instance.
            categories = (ArrayList<Category>) savedInstanceState.get(KEY_CATEGORIES);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CATEGORIES, categories);
        super.onSaveInstanceState(outState);
        // Set after the bundle is written so that onDestroy below API 11 treats the teardown as a
        // restart.
        saving = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // From API 11 the activity reports a configuration change directly; older versions fall
        // back to the saving flag.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? !getActivity().isChangingConfigurations() : !saving)
                && !getActivity().isFinishing()) {
            try {
                adapter.removeFragments(getFragmentManager());
            } catch (Exception e) {
                // If the removal throws, the tracked set is still emptied so stale fragments are
                // not kept.
                adapter.clearInstantiated();
            }
        } else {
            adapter.clearInstantiated();
        }

        // Cleared so that the next onCreate reads the list from saved state.
        categories = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private static final String KEY_CATEGORIES = "key_categories";
}

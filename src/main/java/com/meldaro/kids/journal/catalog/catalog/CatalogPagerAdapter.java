/*
 * Supplies one MainFragment page per category to a ViewPager and takes page titles from the
 * category names. It records every page fragment it has handed out and drops each one when its
 * page is destroyed. removeFragments takes all still-recorded pages out of a fragment manager in
 * one transaction and then forgets them.
 */
package com.meldaro.kids.journal.catalog.catalog;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldaro.kids.journal.catalog.main.MainFragment;
import com.meldaro.kids.journal.entity.Category;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CatalogPagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> categories;

    /**
     * Holds only pages that instantiateItem returned and destroyItem has not yet dropped.
     */
    private Set<Fragment> instantiatedFragments = new HashSet<>();

    public CatalogPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        // Keeps the caller's list rather than a copy, so getCount and getItem see any later change
        // to it.
        this.categories = categories;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Every page the base class returns is recorded. destroyItem drops it again before the base
        // class handles it.
        instantiatedFragments.add((Fragment) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        instantiatedFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        final MainFragment mainFragment = new MainFragment(categories.get(position));
        // Only categories flagged isMain get the banner. The others keep whatever MainFragment
        // uses by default.
        if (categories.get(position).isMain) {
            mainFragment.setShowBanner(true);
        }
        return mainFragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    public void clearInstantiated() {
        instantiatedFragments.clear();
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    // Removes all currently instantiated page fragments in a single transaction
    public void removeFragments(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        // An empty set still begins and commits a transaction that removes nothing.
        for (Fragment frag : instantiatedFragments)
            transaction.remove(frag);

        // commitAllowingStateLoss does not throw when the host state was already saved, which
        // onDestroy can run into.
        transaction.commitAllowingStateLoss();
        // Cleared after the commit so a second call does not remove the same fragments again.
        clearInstantiated();

    }
}

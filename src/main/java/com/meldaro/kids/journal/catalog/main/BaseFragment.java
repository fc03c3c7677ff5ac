/*
 * An empty Fragment subclass that both MainFragment and CatalogEmptyFragment extend.
 */
package com.meldaro.kids.journal.catalog.main;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

}

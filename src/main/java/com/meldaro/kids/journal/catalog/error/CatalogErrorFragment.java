/*
 * Shows the damaged_catalog layout with a button. Each tap on the button logs a tracking event and
 * then calls updateCatalog(true) on the hosting activity. The host must be a
 * StructuredCatalogActivity, or the cast in the click handler fails.
 */
package com.meldaro.kids.journal.catalog.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.util.AppUtils;

public class CatalogErrorFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The listener is attached every time a view is created, because each creation inflates a
        // fresh layout.
        View download = view.findViewById(R.id.damaged_catalog_view_button);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of getActivity() is cast to StructuredCatalogActivity. A null result ends the
                // click without doing anything.
                StructuredCatalogActivity activity = (StructuredCatalogActivity) getActivity();
                if (activity == null)
                    return;
                // The event is logged on every tap, including repeated ones, and always before
                // updateCatalog starts.
                AppUtils.trackEvent(activity, "click", "drawer", "click_catalog_error_download_button");
                activity.updateCatalog(true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.damaged_catalog, container, false);
    }

}

/*
 * Shows a message in the empty_catalog_text view of the empty_lib layout. The message lives only
 * in a field set by the constructor. It is not put into arguments or saved state, so an instance
 * created through the no-argument constructor shows no text.
 */
package com.meldaro.kids.journal.catalog.empty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.main.BaseFragment;

public class CatalogEmptyFragment extends BaseFragment {
    private String message;

    /**
     * With this constructor, message stays null, and null is what onViewCreated passes to setText.
     */
    public CatalogEmptyFragment() {}

    public CatalogEmptyFragment(String message) {
        this.message = message;
    }

    /**
     * Runs after onCreateView, so the lookup searches the empty_lib layout inflated there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView messageView = (TextView) view.findViewById(R.id.empty_catalog_text);
        messageView.setText(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_lib, container, false);
    }

}

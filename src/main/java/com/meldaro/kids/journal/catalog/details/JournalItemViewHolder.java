/*
 * Looks up the seven child views of a catalog item once, so JournalItemPresenter can write to them
 * directly. The fields are public and are assigned only in the constructor.
 */
package com.meldaro.kids.journal.catalog.details;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.disney.sofia.R;

public class JournalItemViewHolder {
    public ImageView icon;
    public TextView buyButton;
    public TextView priceView;
    public TextView descriptionView;
    public TextView titleView;
    public TextView demoButton;
    public TextView sizeView;

    public JournalItemViewHolder(View root) {
        this.icon = (ImageView) root.findViewById(R.id.journal_icon);
        this.buyButton = (TextView) root.findViewById(R.id.journal_buy_button);
        this.priceView = (TextView) root.findViewById(R.id.journal_price);
        this.descriptionView = (TextView) root.findViewById(R.id.journal_description);
        // Before Honeycomb, ellipsizing is turned off on the description. findViewById returns
        // null for ids missing from the layout, so the view is checked first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (descriptionView != null) {
                descriptionView.setEllipsize(null);
            }
        }
        this.titleView = (TextView) root.findViewById(R.id.journal_title);
        this.demoButton = (TextView) root.findViewById(R.id.journal_demo_button);
        this.sizeView = (TextView) root.findViewById(R.id.journal_size);
    }
}

/*
 * Fills grid cells with JournalInfo items. getView reuses a recycled cell, or inflates
 * grid_view_item when there is none, and binds it through a new JournalItemPresenter. The cell's
 * tag holds the hashCode of the item it last showed, so a cell already showing that item is
 * returned untouched.
 */
package com.meldaro.kids.journal.catalog.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.catalog.details.JournalItemPresenter;
import com.meldaro.kids.journal.catalog.details.JournalItemViewHolder;
import com.meldaro.kids.journal.entity.JournalInfo;

import java.util.List;

import lib.common.android.core.util.ObjectUtils;

public class JournalAdapter extends ArrayAdapter<JournalInfo> {
	private Activity activity;

	public JournalAdapter(Activity activity, List<JournalInfo> items) {
		// The built-in layout passed here is never used for cells, because getView inflates its
		// own.
		super(activity, android.R.layout.simple_list_item_activated_1, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JournalInfo item = getItem(position);
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(activity).inflate(R.layout.grid_view_item, parent, false);
		// Rebind only when the view was last bound to a different item
		if (!ObjectUtils.areEqual(view.getTag(), item.hashCode())) {
			view.setTag(item.hashCode());
			// The presenter and view holder are not stored; they are made and bound once per
			// rebind.
			new JournalItemPresenter(activity, item, new JournalItemViewHolder(view), false).bind();
		}
		return view;
	}
}

/*
 * Fills the top-panel Gallery with one thumbnail per journal page, named by
 * JournalFiles.getPreviewFileName and loaded for the static JournalActivity.journalId. Each item
 * shows its 1-based page number and is dimmed when the page lies beyond the journal's progress, so
 * the gallery must be refreshed after progress changes.
 */
package com.meldaro.kids.journal.viewer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.JournalFiles;

import java.util.ArrayList;
import java.util.List;

public class JournalPreviewAdapter extends BaseAdapter {

	private Context context;

	private List<String> pageNames = new ArrayList<String>();
	private Journal journal;

	public JournalPreviewAdapter(Context context, Journal journal, ViewPager pager) {
		this.context = context;
		this.journal = journal;
		// The list is filled once, so its count stays the full page count even while the pager
		// shows fewer pages.
		for (int i = 0; i < journal.getNumberOfPages(); i++) {
			pageNames.add(JournalFiles.getPreviewFileName(i));
		}
	}

	@Override
	public int getCount() {
		return pageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new item takes its image size from the device type; a reused item recycles its
		// previous bitmap before the new one is set.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.preview_item, null);
			imageView = ((ImageView) convertView.findViewById(R.id.preview_image));
			JournalFiles.Size previewSize = JournalFiles.getPreviewSize(JournalApplication.deviceType);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(previewSize.width, previewSize.height));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView.findViewById(R.id.preview_image);
			((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
		}
		imageView.setImageBitmap(CatalogFiles.loadInfoBitmap(pageNames.get(position), JournalActivity.journalId));
		((TextView) convertView.findViewById(R.id.preview_counter)).setText(String.valueOf(position + 1));
		// Alpha runs from 0 to 255 here: locked pages draw at 50 and reached pages fully opaque.
		// Example: progress 1 dims every thumbnail numbered 3 or higher.
		if (position > journal.getProgress()) {
			imageView.setAlpha(50);
		} else {
			imageView.setAlpha(255);
		}
		return convertView;
	}
}

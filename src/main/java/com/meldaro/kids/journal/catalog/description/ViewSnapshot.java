/*
 * Records an ImageView's drawable, width, height and on-screen position when it is constructed, so
 * JournalIconTransition can later start or end its animation at that spot.
 */
package com.meldaro.kids.journal.catalog.description;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ViewSnapshot {
	public Drawable drawable;
	public int screenX, screenY;
	public int width, height;

	public ViewSnapshot(ImageView imageView) {
		drawable = imageView.getDrawable();
		width = imageView.getWidth();
		height = imageView.getHeight();
		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		screenX = location[0];
		screenY = location[1];
	}
}

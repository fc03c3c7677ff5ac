/*
 * Animates a copy of an icon between the spot saved in a ViewSnapshot and the journal_icon view,
 * while fading description_view in or out. The constructor looks up the three views and computes a
 * vertical offset from the action bar height plus the status bar height. placeTransitionView
 * subtracts that offset from a screen Y. animateIn shrinks or grows the copy from the snapshot
 * spot onto journal_icon. animateOut runs the reverse and then pops the fragment back stack. With
 * no snapshot, or with animations turned off, both methods jump straight to their end state.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.util.AppUtils;

import lib.common.android.core.anim.SimpleAnimationListener;

public class JournalIconTransition {
	/**
	 * Evaluated once when the class loads; when false, both animate methods take their
	 * no-animation branch.
	 */
	private static final boolean animationsEnabled = AppUtils.isHoneycombOrLater();

	/**
	 * Pixel offset removed from screen Y values. For example, an action bar of 168 plus a status
	 * bar of 72 gives 240, so a screen Y of 500 places the copy at Y 260. If the theme lacks
	 * actionBarSize, the action bar part is -1.
	 */
	private int toolbarOffset;
	private View descriptionView;
	private ImageView journalIcon;
	private ImageView transitionView;
	private ViewSnapshot snapshot;

	public JournalIconTransition(View rootView, ViewSnapshot snap) {
		snapshot = snap;
		toolbarOffset = actionBarSize(rootView.getContext()) + statusBarHeight(rootView.getContext());
		descriptionView = rootView.findViewById(R.id.description_view);
		journalIcon = (ImageView) rootView.findViewById(R.id.journal_icon);
		transitionView = (ImageView) rootView.findViewById(R.id.transition_view);
	}

	private Animation fadeAnimation(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * x and y are deltas from the view's current position, because the translation starts at 0.
	 * The four-argument ScaleAnimation scales about the top-left corner, so that corner lands
	 * exactly on the target while the size changes. The set shares one interpolator and lasts 300
	 * ms, matching the fade.
	 */
	private Animation moveAndScaleAnimation(float x, float y, float fx, float tx, float fy, float ty, Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, x, 0, y);
        ScaleAnimation scaleAnimation = new ScaleAnimation(fx, tx, fy, ty);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(300);
		animationSet.setAnimationListener(listener);
		return animationSet;
	}

	/**
	 * Reads the theme attribute in pixels, falling back to -1 when it is not defined. The
	 * TypedArray is recycled before the method returns.
	 */
	private int actionBarSize(Context context) {
		TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		int size = array.getDimensionPixelSize(0, -1);
		array.recycle();
		return size;
	}

	/**
	 * The layout params cast requires transition_view's parent to be a FrameLayout.
	 */
	private void placeTransitionView(int width, int height, float screenX, float screenY) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) transitionView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;

		transitionView.setLayoutParams(layoutParams);
		transitionView.setX(screenX);
		transitionView.setY(screenY - toolbarOffset);
	}

	public void animateIn() {
		if (snapshot == null || !animationsEnabled) {
			descriptionView.setVisibility(View.VISIBLE);
			transitionView.setVisibility(View.GONE);
			return;
		}

		// Hides the real icon so only the moving copy is seen.
		journalIcon.setVisibility(View.INVISIBLE);
		transitionView.setImageDrawable(snapshot.drawable);
		placeTransitionView(snapshot.width, snapshot.height, snapshot.screenX, snapshot.screenY);

		int[] location = new int[2];
		journalIcon.getLocationOnScreen(location);

		// Example: the snapshot is at screen (40, 600) with an offset of 240, so the copy sits at
		// (40, 360). With the icon at screen (100, 400), toX is 60 and toY is 400 - 360 - 240 =
		// -200. This is simply the icon's screen Y minus the snapshot's screen Y.
		float toX = location[0] - transitionView.getX();
		float toY = location[1] - transitionView.getY() - toolbarOffset;

		descriptionView.startAnimation(fadeAnimation(0, 1));

		// The scale ends at icon size over snapshot size; a 120-wide icon from a 240-wide snapshot
		// ends at 0.5.
		transitionView.startAnimation(moveAndScaleAnimation(
				toX, toY,
				1f, (float)journalIcon.getWidth() / (float)snapshot.width,
                1f, (float)journalIcon.getHeight() / (float)snapshot.height,
				new SimpleAnimationListener() {
					// Clearing both animations drops the fill-after states. It also empties
					// descriptionView's animation, which animateOut checks before it does
					// anything.
					@Override public void onAnimationEnd(Animation animation) {
						transitionView.setVisibility(View.GONE);
						transitionView.clearAnimation();
						descriptionView.clearAnimation();
						descriptionView.setVisibility(View.VISIBLE);
						journalIcon.setVisibility(View.VISIBLE);
					}
				}));
	}

	public void animateOut(final FragmentManager fragmentManager) {
		// While a fade from either method is still attached, repeated calls such as extra back
		// presses do nothing.
		if (descriptionView.getAnimation() != null) {
			return;
		}

		if (snapshot == null || !animationsEnabled) {
            fragmentManager.popBackStack();
			return;
		}

		int[] location = new int[2];
		journalIcon.getLocationOnScreen(location);

		// The copy is laid over the icon at full snapshot size, but the scale begins at icon size
		// over snapshot size, so at first it looks like the icon. Both translation deltas are
		// screen differences, so the toolbar offset cancels out.
		placeTransitionView(snapshot.width, snapshot.height, location[0], location[1]);
		journalIcon.setVisibility(View.INVISIBLE);
		transitionView.setVisibility(View.VISIBLE);

		descriptionView.startAnimation(fadeAnimation(1, 0));

		transitionView.startAnimation(moveAndScaleAnimation(
				snapshot.screenX - location[0], snapshot.screenY - location[1],
				(float)journalIcon.getWidth() / (float)snapshot.width, 1f,
				(float)journalIcon.getHeight() / (float)snapshot.height, 1f,
				new SimpleAnimationListener() {
					@Override public void onAnimationEnd(Animation animation) {
						// journalIcon stays invisible and transitionView stays at the snapshot
						// spot through fill-after until the pop removes the screen.
						descriptionView.setVisibility(View.INVISIBLE);
						descriptionView.clearAnimation();
						// fragmentManager.popBackStack() is called only after the fade and move finish, or at once
						// when no animation runs.
						fragmentManager.popBackStack();
					}
				}));
	}

	/**
	 * Returns 0 when the platform has no status_bar_height dimen, because getIdentifier then gives
	 * 0.
	 */
	public int statusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = resources.getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
}

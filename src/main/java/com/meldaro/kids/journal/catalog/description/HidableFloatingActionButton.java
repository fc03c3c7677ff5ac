/*
 * A floating action button that slides off the bottom edge to hide and slides back to show, over
 * 200 ms with ease-in-out. From API 12 it uses the platform animator. Older versions use a compat
 * animator and, if that throws, simply toggle visibility.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class HidableFloatingActionButton extends FloatingActionButton {

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public HidableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideAnimated() {
        animateVisibility(false);
    }

    public void showAnimated() {
        animateVisibility(true);
    }

    private void animateVisibility(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Hiding moves it down by its height plus bottom margin, for example 56 + 16 = 72 px,
            // so it clears the edge. Showing returns it to 0, and visibility is not changed on
            // this path.
            animate().translationY(show ? 0 : getHeight() + getMarginBottom()).setInterpolator(interpolator).setDuration(200);
        } else {
            // Older platforms: animate through the compat animator, or just toggle visibility if that fails
            try {
                ViewPropertyAnimator.animate(this).setInterpolator(interpolator).setDuration(200).translationY(show ? 0f : getHeight() + getMarginBottom());
            } catch (IllegalAccessError e) {
                // Fallback used when the compat animator cannot run. The button is then hidden
                // with GONE instead of sliding away.
                setVisibility(show ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

    }

    private int getMarginBottom() {
        // Stays 0 when the layout params carry no margins.
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }
}

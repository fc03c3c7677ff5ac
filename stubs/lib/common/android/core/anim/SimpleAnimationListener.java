/*
 * Stand-in for the helper library's SimpleAnimationListener: an Animation.AnimationListener
 * whose methods do nothing, so callers override only the ones they need.
 */
package lib.common.android.core.anim;

import android.view.animation.Animation;

public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Stand-in for the compat view-animation library's LegacyViewAnimator: hands on to the
 * platform's view.animate().
 */
package compat.view.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class LegacyViewAnimator {

    private LegacyViewAnimator() {
    }

    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}

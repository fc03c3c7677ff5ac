/*
 * Stand-in for the UI effects library's HighlightEffect: the view glows by fading down and up.
 */
package base.ui.anim.view.effects;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class HighlightEffect extends ViewEffect {

    public HighlightEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.4f);
        alpha.setDuration(500);
        return alpha;
    }
}

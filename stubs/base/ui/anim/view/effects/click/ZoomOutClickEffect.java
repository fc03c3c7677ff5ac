/*
 * Stand-in for the UI effects library's ZoomOutClickEffect: zoom out, the view shrinks and
 * returns to its size.
 */
package base.ui.anim.view.effects.click;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class ZoomOutClickEffect extends ClickEffect {

    public ZoomOutClickEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(0.75f, 250, 1);
    }
}

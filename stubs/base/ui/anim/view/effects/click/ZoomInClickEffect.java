/*
 * Stand-in for the UI effects library's ZoomInClickEffect: zoom in, the view grows and
 * returns to its size.
 */
package base.ui.anim.view.effects.click;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class ZoomInClickEffect extends ClickEffect {

    public ZoomInClickEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(1.25f, 250, 1);
    }
}

/*
 * Stand-in for the UI effects library's PulseClickEffect: pulse, the view beats a few times.
 */
package base.ui.anim.view.effects.click;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class PulseClickEffect extends ClickEffect {

    public PulseClickEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(1.1f, 150, 3);
    }
}

/*
 * Stand-in for the UI effects library's PulseEffect: the view beats, growing and shrinking back.
 */
package base.ui.anim.view.effects;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class PulseEffect extends ViewEffect {

    public PulseEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        ScaleAnimation scale = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        return scale;
    }
}

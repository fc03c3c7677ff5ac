/*
 * Stand-in for the shared helper library's SelectionAnimation: marks the selected view by
 * swelling it a little and back.
 */
package lib.shared.common.core.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class SelectionAnimation extends BaseAnimation {

    public SelectionAnimation(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        ScaleAnimation scale = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(1);
        return scale;
    }
}

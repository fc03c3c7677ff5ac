/*
 * Stand-in for the shared helper library's BaseAnimation: an animation played on one view,
 * once or over and over (setRepeating); view.clearAnimation() stops it.
 */
package lib.shared.common.core.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public abstract class BaseAnimation {

    protected final Context context;
    protected final View view;
    private boolean repeating;

    protected BaseAnimation(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /** One play of the animation; it should end where it starts. */
    protected abstract Animation createAnimation();

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void start() {
        Animation animation = createAnimation();
        if (repeating) {
            animation.setRepeatCount(Animation.INFINITE);
        }
        view.startAnimation(animation);
    }
}

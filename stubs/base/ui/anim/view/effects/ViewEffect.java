/*
 * Stand-in for the UI effects library's ViewEffect: an effect played on one view that goes out
 * and comes back. It plays once, or count times with setRepeat(true) and setCount(count), or
 * without end with setRepeat(true) alone; view.clearAnimation() stops it.
 */
package base.ui.anim.view.effects;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public abstract class ViewEffect {

    protected final Context context;
    protected final View view;
    private boolean repeat;
    private int count;

    protected ViewEffect(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /** One way of the effect (out); it is played back in reverse to return. */
    protected abstract Animation createAnimation();

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void start() {
        Animation animation = createAnimation();
        animation.setRepeatMode(Animation.REVERSE);
        if (!repeat) {
            animation.setRepeatCount(1);
        } else if (count > 0) {
            animation.setRepeatCount(count * 2 - 1);
        } else {
            animation.setRepeatCount(Animation.INFINITE);
        }
        view.startAnimation(animation);
    }
}

/*
 * Stand-in for the UI effects library's ClickEffect: the base of the click effects. start() starts
 * the effect on its view; start(task) starts it and runs the task (null allowed) when it ends.
 */
package base.ui.anim.view.effects.click;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import lib.common.android.core.anim.SimpleAnimationListener;

public abstract class ClickEffect {

    protected final Context context;
    protected final View view;

    protected ClickEffect(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /** The animation this effect plays on its view. */
    protected abstract Animation createAnimation();

    /** Starts the effect. */
    public void start() {
        start(null);
    }

    /** Starts the effect and runs onEnd, when not null, once it has ended. */
    public void start(final Runnable onEnd) {
        Animation animation = createAnimation();
        if (onEnd != null) {
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    onEnd.run();
                }
            });
        }
        view.startAnimation(animation);
    }

    /** A scale about the view's centre to the given factor and back, played the given number of times. */
    static Animation scaleAndBack(float to, long duration, int times) {
        ScaleAnimation scale = new ScaleAnimation(1f, to, 1f, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(times * 2 - 1);
        return scale;
    }
}

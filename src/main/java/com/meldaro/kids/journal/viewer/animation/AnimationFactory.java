/*
 * Turns an element's AnimationType into a click effect bound to one ImageView, so callers can
 * start it without knowing the concrete effect class. Three types map to effects, NONE yields
 * null, and any other value throws.
 */
package com.meldaro.kids.journal.viewer.animation;

import android.content.Context;
import android.widget.ImageView;

import base.ui.anim.view.effects.click.ClickEffect;
import base.ui.anim.view.effects.click.PulseClickEffect;
import base.ui.anim.view.effects.click.ZoomInClickEffect;
import base.ui.anim.view.effects.click.ZoomOutClickEffect;

import com.meldaro.kids.journal.entity.enums.AnimationType;

public class AnimationFactory {

    public static ClickEffect create(AnimationType animation, Context context,
                                ImageView imageView) {
        switch (animation) {
            case ZOOM_IN:
                return new ZoomInClickEffect(context, imageView);
            case ZOOM_OUT:
                return new ZoomOutClickEffect(context, imageView);
            case PULSE:
                return new PulseClickEffect(context, imageView);
            // Returning null instead of a do-nothing effect means each caller must check the
            // result before calling start.
            case NONE:
                return null;
            default:
                throw new IllegalArgumentException("Unsupported animation type: " + animation.toString());
        }
    }

}

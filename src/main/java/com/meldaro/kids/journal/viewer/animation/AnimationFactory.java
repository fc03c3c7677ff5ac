package com.meldaro.kids.journal.viewer.animation;

import android.content.Context;
import android.widget.ImageView;

import b.e.a.a.d.d;
import b.e.a.a.d.f;

import com.meldaro.kids.journal.entity.enums.AnimationType;

public class AnimationFactory {

    /**
     * Returns the animator for the given type on the view. NONE returns null, which callers must
     * check for. Any unlisted type throws.
     */
    public static b.e.a.a.d.a_2 create(AnimationType animation, Context c,
                                ImageView imageView) {
        switch (animation) {
            case ZOOM_IN:
                return new d(c, imageView);
            case ZOOM_OUT:
                return new f(c, imageView);
            case PULSE:
                return new b.e.a.a.d.c(c, imageView);
            case NONE:
                return null;
            default:
                throw new IllegalArgumentException("Unsupported animation type: " + animation.toString());
        }
    }

}

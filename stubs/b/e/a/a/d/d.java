/*
 * Stand-in for the obfuscated view-effect library (b.e.a.a.d): zoom in, the view grows and
 * returns to its size.
 */
package b.e.a.a.d;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class d extends a_2 {

    public d(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(1.25f, 250, 1);
    }
}

/*
 * Stand-in for the obfuscated view-effect library (b.e.a.a.d): zoom out, the view shrinks and
 * returns to its size.
 */
package b.e.a.a.d;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class f extends a_2 {

    public f(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(0.75f, 250, 1);
    }
}

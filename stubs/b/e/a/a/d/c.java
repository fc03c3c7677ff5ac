/*
 * Stand-in for the obfuscated view-effect library (b.e.a.a.d): pulse, the view beats a few times.
 */
package b.e.a.a.d;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

public class c extends a_2 {

    public c(Context context, View view) {
        super(context, view);
    }

    @Override
    protected Animation createAnimation() {
        return scaleAndBack(1.1f, 150, 3);
    }
}

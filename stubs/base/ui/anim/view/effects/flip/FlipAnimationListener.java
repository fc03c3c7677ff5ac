/*
 * Stand-in for the UI effects library's FlipAnimationListener: when the first half of a card turn
 * (a FlipAnimation to edge-on) ends, the card shows its other side (the back when showingFace,
 * else the face) and turns the rest of the way back to flat.
 */
package base.ui.anim.view.effects.flip;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FlipAnimationListener implements Animation.AnimationListener {

    private final boolean showingFace;
    private final ImageView view;
    private final Bitmap face;
    private final Bitmap back;

    public FlipAnimationListener(boolean showingFace, ImageView view, Bitmap face, Bitmap back) {
        this.showingFace = showingFace;
        this.view = view;
        this.face = face;
        this.back = back;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setImageBitmap(showingFace ? back : face);
        FlipAnimation half = (FlipAnimation) animation;
        // The other side comes in from the opposite edge, so the turn keeps its direction.
        FlipAnimation rest = new FlipAnimation(-half.toDegrees, 0, half.centerX, half.centerY);
        rest.setDuration(animation.getDuration());
        rest.setFillAfter(true);
        rest.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(rest);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

package com.meldaro.kids.journal.viewer.flip;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import base.ui.anim.view.effects.HighlightEffect;
import base.ui.anim.view.effects.ViewEffect;
import base.ui.anim.view.effects.flip.FlipAnimation;
import base.ui.anim.view.effects.flip.FlipAnimationListener;

import com.meldaro.kids.journal.sound.music.MusicPlayer;

/**
 * One listener per card. The static fields are shared by every card on the board: matchCount counts
 * matched pairs and pendingFlip holds a face-up card waiting for its partner.
 */
class FlipClickListener implements View.OnClickListener {
    private FindPairsView owner;

    private final ImageView image;
    private FindPairsView.Card card;
    private int pairCount;
    private boolean flipped = false;

    /**
     * Static state outlives a board, so reset() must run before a new board is dealt, as
     * FindPairsView.layoutBoard does.
     */
    private static volatile int matchCount = 0;
    private static volatile FlipClickListener pendingFlip = null;

    public FlipClickListener(FindPairsView owner, ImageView image, FindPairsView.Card card, int pairCount) {
        this.owner = owner;
        this.image = image;
        this.card = card;
        this.pairCount = pairCount;
    }

    private void playHighlight(ImageView image) {
        ViewEffect glow = new HighlightEffect(owner.getContext(), image);
        glow.setRepeat(true);
        glow.start();
    }

    private void flipImage(float startFlip, float flipAngle, ImageView startImage, boolean toNewContent, boolean toCheckMatch) {
        final float centerX = startImage.getWidth() / 2.0f;
        final float centerY = startImage.getHeight() / 2.0f;
        final long duration = 300;
        final int pauseTime = 600;

        Animation flip = new FlipAnimation(startFlip, flipAngle, centerX, centerY);
        flip.setDuration(duration);
        flip.setFillAfter(true);
        flip.setInterpolator(new AccelerateInterpolator());
        flip.setAnimationListener(new FlipAnimationListener(toNewContent, startImage, card.image, card.backImage));
        startImage.startAnimation(flip);

        // The check waits pauseTime (600 ms) so both faces stay visible before a mismatch turns
        // them back.
        if (toCheckMatch) {
            startImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //pendingFlip is null when no other card is waiting for its partner.
                    if (pendingFlip != null) {
                        // Equal pairIndex means the two cards were dealt as one pair.
                        if (pendingFlip.card.pairIndex == card.pairIndex) {
                            //Matched
                            acceptMatch();

                        } else {
                            //Not a pair, flip both back
                            hideMismatch();
                        }

                        // Cleared after either outcome so the next click starts a new pair.
                        pendingFlip = null;
                    } else {
                        //We are first on the flip. Second one will check if we've a match.
                        pendingFlip = FlipClickListener.this;
                    }
                }
            }, pauseTime);
        }
    }

    private void notifyIfDone() {
        // A 4x3 board passes a pair count of 6, so play() fires one second after the sixth match.
        if (matchCount == pairCount) {
            image.postDelayed(new Runnable() {
                @Override
                public void run() {
                    owner.play();
                }
            }, 1000);
        }
    }

    /**
     * Must run before pendingFlip is cleared, because it reads it. Removing the listeners keeps
     * matched cards face up.
     */
    private void acceptMatch() {
        matchCount += 1;
        image.setOnClickListener(null);
        pendingFlip.image.setOnClickListener(null);
        playHighlight(image);
        playHighlight(pendingFlip.image);

        MusicPlayer.obtainInstance(owner.getContext()).playFile(card.sound);
        notifyIfDone();
    }

    public static void reset() {
        matchCount = 0;
        pendingFlip = null;
    }

    private void flipBack() {
        flipImage(0, 90, image, flipped, false);
        // Cleared so the card can be clicked again.
        flipped = false;
    }

    private void hideMismatch() {
        flipBack();
        pendingFlip.flipBack();
    }

    @Override
    public void onClick(View v) {
        // Ignoring a face-up card keeps it from being paired with itself.
        if (flipped)
            return;

        //Flip this image, and check in 600 ms if we've a match.
        flipImage(0, -90, image, flipped, true);
        // Set after flipImage, which reads the old value.
        flipped = true;
    }
}

/*
 * Effect player whose click-sound load is a no-op, so nothing plays.
 */
package com.meldaro.kids.journal.sound.effect;

class SilentSoundEffectPlayer extends SoundEffectPlayer {

    @Override
    public synchronized void loadClickSound() {
        // nothing to do
    }

}

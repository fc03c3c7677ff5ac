/*
 * Calls the Playable's play on the count-th tick, then ignores ticks until reset; count 3 plays on
 * the third tick, and count 1 or less on the first.
 */
package com.meldaro.kids.journal.viewer.pages;

public class RepeatCounter {
    private int index = 0;
    private int count;
    private Playable listener;

    public RepeatCounter(int count, Playable listener) {
        this.count = count;
        this.listener = listener;
    }

    public void tick() {
        if (index == -1) { return; }

        if (index < count - 1) {
            index++;
        } else {
            listener.play();
            index = -1;
        }
    }

    public void reset(){
        index = 0;
    }
}

/*
 * Contract for page content that can be started, checked and reset.
 */
package com.meldaro.kids.journal.viewer.pages;

public interface Playable {

    void play();

    boolean isRunning();

    void reset();

}

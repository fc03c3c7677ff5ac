package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import com.meldaro.kids.journal.entity.enums.AnimationStart;

/**
 * Frames shown in turn on an element: baseImage with the suffixes 0 to numberOfFrames - 1, e.g.
 * bird_00.png, bird_01.png for baseImage bird.png.
 */
@Root(strict = false)
public class FrameAnimation {

    @Attribute
    public String baseImage;
    @Attribute
    public int numberOfFrames;
    /**
     * Milliseconds between frames.
     */
    @Attribute(required = false)
    public int delay = 100;
    @Attribute(required = false)
    public boolean repeat = true;
    @Attribute(required = false)
    public AnimationStart start = AnimationStart.ON_OPEN;
}

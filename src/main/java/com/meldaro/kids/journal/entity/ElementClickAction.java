package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import com.meldaro.kids.journal.entity.enums.AnimationType;

/**
 * What a click on an element does: swap in a new image, play a sound, play an effect, then go to
 * a page.
 */
@Root(strict = false)
public class ElementClickAction {

    @Attribute(required = false)
    public String newImage;
    @Attribute(required = false)
    public String sound;
    /**
     * 1-based number of the page to open, or null to stay.
     */
    @Attribute(required = false)
    public Integer goToPage;
    @Attribute(required = false)
    public AnimationType animation = AnimationType.NONE;
}

/*
 * Binds one textAndSound element: the language attribute, the sound file and the element's text
 * body, which getText hands to the views.
 */
package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import com.meldaro.kids.journal.entity.enums.Language;

/**
 * A text in one language and the sound file that reads it, e.g.
 * {@code <textAndSound lang="RU" sound="page1.mp3">Text</textAndSound>}.
 */
@Root(name = "textAndSound", strict = false)
public class PageTextAndSound {

    /**
     * An element without lang counts as RU.
     */
    @Attribute(required = false)
    public Language lang = Language.RU;
    @Attribute(required = false)
    public String sound;
    @Text(required = false)
    public String text;

    public String getText() { return text; }
}

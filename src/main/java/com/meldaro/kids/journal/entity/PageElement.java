/*
 * Holds one element's XML attributes and children: its box in grid units, how its image is placed,
 * its alpha, text styling, a link, an optional click action and frame animation, and its own texts
 * with sounds. Views multiply x, y, width and height by the page's scale factors to get pixels, as
 * DragNDropView does for drop targets.
 */
package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import com.meldaro.kids.journal.entity.enums.ElementAlign;

/**
 * An image placed on a page, optionally with text, a click action and a frame animation. Its box
 * is given on the page's 25 x 15 grid.
 */
@Root(name = "element", strict = false)
public class PageElement {

    /**
     * 1-based number of the element on its page; page properties refer to elements by it.
     */
    @Attribute
    public int position;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public String image;
    /**
     * The box values are required and are floats, so a box can start or end between grid lines,
     * e.g. x 12.5.
     */
    @Attribute
    public float x;
    @Attribute
    public float y;
    @Attribute
    public float width;
    @Attribute
    public float height;
    @Attribute(required = false)
    public ElementAlign align;
    /**
     * Stretches the image over the whole box, ignoring align.
     */
    @Attribute(required = false)
    public Boolean stretch;
    /**
     * 0 (transparent) to 255 (opaque).
     */
    @Attribute(required = false)
    public int alpha = 255;
    /**
     * An Integer rather than an int, so an absent font size stays null and can be told apart from
     * zero.
     */
    @Attribute(required = false)
    public Integer fontSize;
    /**
     * Colors are hex digits without the '#'.
     */
    @Attribute(required = false)
    public String fontColor;
    @Attribute(required = false)
    public String textBackgroundColor;
    /**
     * A web address opened on click instead of any other action.
     */
    @Attribute(required = false)
    public String link;

    @Element(required = false)
    public ElementClickAction clickAction;
    @Element(required = false)
    public FrameAnimation frameAnimation;
    /**
     * Uses the same type as the page's own texts, so one textAndSound shape serves both pages and
     * elements.
     */
    @ElementList(required = false)
    public List<PageTextAndSound> textAndSounds = new ArrayList<>();

    public List<PageTextAndSound> getTextAndSounds() { return textAndSounds; }
}

/*
 * Maps a page element of the journal XML onto fields with Simple XML: attributes give the number,
 * type and background, and three optional lists hold the elements, the texts with sounds and the
 * named properties. Page views read elements by index and properties by name through getProperty,
 * which scans the properties list and hands back whatever value the union element produced. Views
 * cast that value to the type they expect, such as an ElementsPairsList for pair properties.
 */
package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

import com.meldaro.kids.journal.entity.enums.BackgroundType;
import com.meldaro.kids.journal.entity.enums.PageType;

/**
 * One page of a journal: its background, its elements, its text and sound, and the typed
 * properties its page type reads by name. A property holds one value, named by its type:
 * {@code <property name="draw_ZONE"><integer>2</integer></property>}, likewise float, string,
 * boolean, elements (an ElementsList) and pairs (an ElementsPairsList).
 */
@Root(name = "page", strict = false)
public class JournalPage {

    /**
     * 1-based number of the page in the journal.
     */
    @Attribute
    public int position;
    /**
     * When the XML leaves these attributes out, the page keeps the defaults set here, SIMPLE and
     * COLOR.
     */
    @Attribute(required = false)
    public PageType pageType = PageType.SIMPLE;
    @Attribute(required = false)
    public BackgroundType backgroundType = BackgroundType.COLOR;
    /**
     * Background color, hex digits without the '#'.
     */
    @Attribute(required = false)
    public String color;
    /**
     * Background image file.
     */
    @Attribute(required = false)
    public String background;

    /**
     * The lists start empty and stay empty, never null, when the XML omits them, so callers can
     * loop over them without checks.
     */
    @ElementList(required = false)
    public List<PageElement> elements = new ArrayList<>();
    @ElementList(required = false)
    public List<PageTextAndSound> textAndSounds = new ArrayList<>();
    @ElementList(required = false)
    public List<Property> properties = new ArrayList<>();

    public List<PageElement> getElements() { return elements; }

    /**
     * @param index 0-based index of the element
     */
    public PageElement getElementAtPosition(int index) { return elements.get(index); }

    public List<PageTextAndSound> getTextAndSounds() { return textAndSounds; }

    /**
     * @return the value of the named property: an Integer, Float, String, Boolean, ElementsList
     * or ElementsPairsList, or null when the page has no such property
     */
    public Object getProperty(String name) {
        // A linear scan where the first match wins, so with a duplicated name only the earlier
        // property is ever seen; a name no property has, null included, ends at the final return
        // null.
        for (Property property : properties)
            if (property.name.equals(name))
                return property.value;
        return null;
    }

    @Root(name = "property")
    public static class Property {

        @Attribute
        public String name;

        /**
         * Exactly one of these child elements is read into value, and its tag picks the Java type,
         * e.g. an integer tag yields an Integer and a pairs tag yields an ElementsPairsList.
         */
        @ElementUnion({
                @Element(name = "integer", type = Integer.class),
                @Element(name = "float", type = Float.class),
                @Element(name = "string", type = String.class),
                @Element(name = "boolean", type = Boolean.class),
                @Element(name = "elements", type = ElementsList.class),
                @Element(name = "pairs", type = ElementsPairsList.class)
        })
        public Object value;
    }
}

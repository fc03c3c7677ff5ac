/*
 * Nine placements matched by name against an element's align attribute; PageElement leaves align
 * null when the attribute is missing, and stretch overrides it.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * Which side of its box an element's image keeps when the image does not fill the box. DEFAULT
 * centres it.
 */
public enum ElementAlign {
	DEFAULT, TOP_LEFT, TOP, TOP_RIGHT, LEFT, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT
}

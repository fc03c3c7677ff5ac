/*
 * Matched by exact name against the XML value, so renaming or dropping a constant stops older
 * journal files from parsing.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * The effect a click action plays on the clicked element.
 */
public enum AnimationType {
	NONE, ZOOM_IN, ZOOM_OUT, PULSE
}

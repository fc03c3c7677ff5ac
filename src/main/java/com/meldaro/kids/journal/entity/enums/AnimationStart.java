/*
 * The constants are matched by exact name against the journal XML, so renaming one stops older
 * files from parsing.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * When a frame animation starts: as its page opens, or when its element is clicked.
 */
public enum AnimationStart {
	ON_OPEN, ON_CLICK
}

/*
 * JournalPage falls back to COLOR when a page gives no backgroundType; the names must match the
 * XML values exactly.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * How a page paints its background: a plain color, an image cropped or stretched to the page, or
 * tiles.
 */
public enum BackgroundType {
	COLOR, IMAGE, IMAGE_STRETCH, TILE
}

/*
 * Read by name from a page's pageType attribute, with JournalPage falling back to SIMPLE; the
 * non-simple types read their own named page properties, as DragNDropView reads dragNDrop_PAIRS.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * The kind of a page, which picks the view that shows it. SIMPLE pages are plain pictures with
 * clickable elements.
 */
public enum PageType {
	SIMPLE, SHOW_ELEMENTS, SELECT_AND_ACT, FIND_A_PAIR, DRAW, CONNECT_THE_DOTS, SPOT_THE_DIFFERENCE,
	DRAG_N_DROP
}

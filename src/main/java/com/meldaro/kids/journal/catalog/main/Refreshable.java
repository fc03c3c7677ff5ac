package com.meldaro.kids.journal.catalog.main;

/**
 * Implemented by screens that can redraw their content on demand.
 */
public interface Refreshable {
	void refresh();
}

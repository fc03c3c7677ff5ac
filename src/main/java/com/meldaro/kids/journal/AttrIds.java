/*
 * Holds two fixed arrays of integer attribute resource ids, one for theme attributes and one for
 * layout attributes.
 */
package com.meldaro.kids.journal;

/**
 * Attribute resource id arrays.
 */
public final class AttrIds {

    public static final int[] themeAttrs = {2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130968969};

    public static final int[] layoutAttrs = {2130968621, 2130968709, 2130968882, 2130968919, 2130968939};
}

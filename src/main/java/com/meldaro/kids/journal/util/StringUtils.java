/*
 * Blank checks: null, or text that trims to empty, counts as blank; isNotBlank negates isBlank.
 */
package com.meldaro.kids.journal.util;

public class StringUtils {

    public static boolean isNotBlank(String name) {
        return !isBlank(name);
    }

    public static boolean isBlank(String name) {
        return (name == null || name.trim().length() == 0);
    }

}

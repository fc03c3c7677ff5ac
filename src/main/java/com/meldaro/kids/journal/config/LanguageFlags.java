package com.meldaro.kids.journal.config;

/**
 * Language flags of this build: it ships every catalog language, not only English.
 */
public class LanguageFlags {

    public static boolean isEnglishOnly() { return false; }
}

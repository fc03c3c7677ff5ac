package com.meldaro.kids.journal.config;

/**
 * Build flags of this edition: the journals app for Google Play, primary edition, not premium.
 */
public class FeatureFlags {

    private static final boolean JOURNALS = true;
    private static final boolean TALES = false;
    private static final boolean PODCAST = false;
    private static final boolean PREMIUM = false;
    private static final boolean PROGRESS_RESET = true;
    private static final boolean PRICE_HIDDEN = false;
    private static final boolean PRIMARY_EDITION = true;
    private static final boolean PORTRAIT_ONLY = false;
    private static final boolean RESTRICTED = false;

    public static boolean isJournals() { return JOURNALS; }

    public static boolean isTales() { return TALES; }

    public static boolean isPodcastEnabled() { return PODCAST; }

    /**
     * Podcast builds play the journal as audio, so they hide the sound, text and restart settings.
     */
    public static boolean hidesPlaybackSettings() { return PODCAST; }

    public static boolean isPremium() { return PREMIUM; }

    /**
     * Premium builds resume at the saved page, so they offer start-over instead of autoplay.
     */
    public static boolean isStartOverMode() { return PREMIUM; }

    public static boolean isProgressResetEnabled() { return PROGRESS_RESET; }

    public static boolean isPriceHidden() { return PRICE_HIDDEN; }

    public static boolean isPrimaryEdition() { return PRIMARY_EDITION; }

    public static boolean isSecondaryEdition() { return !PRIMARY_EDITION; }

    public static boolean isPortraitOnly() { return PORTRAIT_ONLY; }

    public static boolean isRestrictedFlavor() { return RESTRICTED; }

    public static boolean isRestrictedEdition() { return RESTRICTED; }
}

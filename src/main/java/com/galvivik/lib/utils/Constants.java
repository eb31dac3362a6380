/*
 * Holds the shared string and integer constants used across the library: table names that match,
 * one for one, the app ids Controller.getAppId returns for each package, keys for user preferences
 * about ads and consent, and codes for kinds of shop entries.
 */
package com.galvivik.lib.utils;

public class Constants {

    // Table name on Parse Server of each app.
    public static final String PARSE_TABLE_mostink = "mostink";
    /**
     * Each value is spelled exactly like the id from Controller.getAppId, for example
     * "GhostDetector", so an id can be used directly as a table name; note the first entry is
     * lowercase "mostink".
     */
    public static final String PARSE_TABLE_GhostDetector = "GhostDetector";
    public static final String PARSE_TABLE_GhostRadar = "GhostRadar";
    public static final String PARSE_TABLE_DeadRadar = "DeadRadar";
    public static final String PARSE_TABLE_ScratchCity = "ScratchCity";
    public static final String PARSE_TABLE_ScratchPlace = "ScratchPlace";
    public static final String PARSE_TABLE_MemesCreator = "MemesCreator";
    public static final String PARSE_TABLE_ScratchEmoji = "ScratchEmoji";
    public static final String PARSE_TABLE_PrintTShirt = "PrintTShirt";
    public static final String PARSE_TABLE_KeepCalm = "KeepCalm";
    public static final String PARSE_TABLE_ScratchCar = "ScratchCar";
    public static final String PARSE_TABLE_ScratchAnimal = "ScratchAnimal";
    public static final String PARSE_TABLE_ScratchLogo = "ScratchLogo";
    public static final String PARSE_TABLE_ScratchCelebrity = "ScratchCelebrity";
    public static final String PARSE_TABLE_ScratchCharacter = "ScratchCharacter";
    public static final String PARSE_TABLE_ScratchMovie = "ScratchMovie";
    public static final String PARSE_TABLE_ScratchFootball = "ScratchFootball";
    public static final String PARSE_TABLE_DorsalFootballPlayer = "DorsalFootballPlayer";
    public static final String PARSE_TABLE_ScratchFootballPlayer = "ScratchFootballPlayer";
    public static final String PARSE_TABLE_SpiderOnHand = "SpiderOnHand";
    public static final String PARSE_TABLE_MatchingPuzzle = "MatchingPuzzle";
    public static final String PARSE_TABLE_ObjectsDecoration = "ObjectsDecoration";

    /**
     * Each preference key's string equals its own constant name, so a key reads the same in code
     * and in storage.
     */
    public static final String PREF_IS_EU = "PREF_IS_EU";
    public static final String PREF_REMOVE_ADS = "PREF_REMOVE_ADS";
    public static final String PREF_CONSENT_ALREADY_SHOWN = "PREF_CONSENT_ALREADY_SHOWN";
    public static final String PREF_CONSENT_ADS_GRANTED = "PREF_CONSENT_ADS_GRANTED";
    public static final String PREF_CONSENT_ANALITYCS_GRANTED = "PREF_CONSENT_ANALITYCS_GRANTED";

    /**
     * Codes 0 to 4 for kinds of shop entries; they must stay distinct so one kind is never taken
     * for another.
     */
    public static final int SHOP_NORMAL = 0;
    public static final int SHOP_VIDEO = 1;
    public static final int SHOP_SEPARATOR = 2;
    public static final int SHOP_RATE = 3;
    public static final int SHOP_SALE = 4;

    // This value is used for coins on video
    public static final int SHOP_COINS_VIDEO = 10;

}

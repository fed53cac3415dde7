/*
 * Collects key strings as public static fields so that code storing a value and code reading it
 * use the same spelling. The fields are not final, so a reassignment anywhere changes the key for
 * every later reader.
 */
package com.privaVel.util;

public class AppKeys {

    public static String prefSelectedLocation = "SHARED_PREF_IS_SELECTED_LOCATION";
    public static String prefFromFavoriteLocationScreen = "SHARED_PREF_IS_FROM_FAVORITE_LOCATION_SCREEN";
    public static String prefEditLocationFrom = "SHARED_PREF_IS_EDIT_LOCATION_FROM";
    public static String prefSoundOn = "SHARED_PREF_IS_SOUND_ON";
    public static String prefFirstTime = "SHARED_PREF_IS_FIRST_TIME";
    public static String prefPasscodeInvalidCount = "SHARED_PREF_PASSCODE_INVALID_COUNT";
    public static String prefPasscodeInvalidTime = "SHARED_PREF_PASSCODE_INVALID_TIME";
    public static String keyFromSplash = "KEY_FROM_SPLASH";
    public static String keyFromGiftcard = "KEY_FROM_GIFTCARD";
    public static String prefCardTutorialHide = "SHARED_PREF_CARD_TUTORIAL_HIDE";
}

package com.galberia.utils;

import android.content.Context;

import com.galberia.background.PreferenceStore;

/**
 * Badge counts of rewards, messages (the news) and offers, kept in preferences.
 */
public class BadgeCounter {

    public static void setRewardsCount(Context context, int count) {
        PreferenceStore.getInstance(context).putLong("BADGE_REWARDS", count);
    }

    public static void setMessagesCount(Context context, int count) {
        PreferenceStore.getInstance(context).putLong("BADGE_MESSAGES", count);
    }

    public static void setOffersCount(Context context, int count) {
        PreferenceStore.getInstance(context).putLong("BADGE_OFFERS", count);
    }

    public static int getRewardsCount(Context context) {
        return (int) PreferenceStore.getInstance(context).getLong("BADGE_REWARDS", 0);
    }

    public static int getMessagesCount(Context context) {
        return (int) PreferenceStore.getInstance(context).getLong("BADGE_MESSAGES", 0);
    }

    public static int getOffersCount(Context context) {
        return (int) PreferenceStore.getInstance(context).getLong("BADGE_OFFERS", 0);
    }
}

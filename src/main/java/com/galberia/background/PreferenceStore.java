package com.galberia.background;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app's flags, counters and JSON blobs, kept in one SharedPreferences file.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private final Context application;
    private final SharedPreferences preferences;

    private PreferenceStore(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("galberia_preferences", Context.MODE_PRIVATE);
    }

    /**
     * One store per application object.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    // for gift
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}

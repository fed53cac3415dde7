package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap (an engine with native libraries that can't run here): a
 * JS object built in Java to hand to JS.
 */
public interface WritableMap extends ReadableMap {

    void putNull(String key);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}

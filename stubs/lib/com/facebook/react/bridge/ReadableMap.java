package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's ReadableMap (an engine with native libraries that can't run here): a
 * JS object as seen from Java. Numbers are doubles, as in JS; toHashMap gives nested maps as
 * HashMaps and nested arrays as ArrayLists.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}

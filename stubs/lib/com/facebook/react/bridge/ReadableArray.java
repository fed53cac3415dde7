package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Stand-in for React Native's ReadableArray (an engine with native libraries that can't run here):
 * a JS array as seen from Java. Numbers are doubles, as in JS; toArrayList gives nested maps as
 * HashMaps and nested arrays as ArrayLists.
 */
public interface ReadableArray {

    int size();

    boolean isNull(int index);

    String getString(int index);

    int getInt(int index);

    double getDouble(int index);

    boolean getBoolean(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);

    ArrayList<Object> toArrayList();
}

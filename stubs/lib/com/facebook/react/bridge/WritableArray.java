package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableArray (an engine with native libraries that can't run here):
 * a JS array built in Java to hand to JS.
 */
public interface WritableArray extends ReadableArray {

    void pushNull();

    void pushString(String value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushMap(ReadableMap map);

    void pushArray(ReadableArray array);
}

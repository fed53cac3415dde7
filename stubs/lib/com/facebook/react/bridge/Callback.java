package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback (an engine with native libraries that can't run here): a JS
 * function handed to a module method, called back with the results.
 */
public interface Callback {

    void invoke(Object... args);
}

package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule (an engine with native libraries that can't run here):
 * a Java module that JS would reach under its name.
 */
public interface NativeModule {

    String getName();
}

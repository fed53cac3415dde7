package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager (an engine with native libraries that can't run here):
 * the kind of object a package offers to make native views for JS. No package here offers one.
 */
public abstract class ViewManager {
}

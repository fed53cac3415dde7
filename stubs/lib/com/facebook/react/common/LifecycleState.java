package com.facebook.react.common;

/**
 * Stand-in for React Native's LifecycleState (an engine with native libraries that can't run
 * here): where the React host stands in its activity's life.
 */
public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}

package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise (an engine with native libraries that can't run here): the
 * JS promise a module method settles with a value or an error.
 */
public interface Promise {

    void resolve(Object value);

    void reject(Throwable throwable);
}

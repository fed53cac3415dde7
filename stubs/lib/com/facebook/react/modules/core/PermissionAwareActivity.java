package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's PermissionAwareActivity (an engine with native libraries that can't
 * run here): an activity that asks for permissions on a module's behalf and reports the result to
 * the module's listener.
 */
public interface PermissionAwareActivity {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}

package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's PermissionListener (an engine with native libraries that can't run
 * here): hears a permission request's result; returns true once it has handled it.
 */
public interface PermissionListener {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

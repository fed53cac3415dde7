package com.facebook.react.devsupport.interfaces;

/**
 * Stand-in for React Native's DevSupportManager (an engine with native libraries that can't run
 * here): says whether developer support was asked for. There is no dev menu and no JS to reload,
 * so showing the menu and reloading do nothing.
 */
public class DevSupportManager {

    private final boolean devSupportEnabled;

    public DevSupportManager(boolean devSupportEnabled) {
        this.devSupportEnabled = devSupportEnabled;
    }

    public boolean getDevSupportEnabled() {
        return devSupportEnabled;
    }

    public void showDevOptionsDialog() {
    }

    public void handleReloadJS() {
    }
}

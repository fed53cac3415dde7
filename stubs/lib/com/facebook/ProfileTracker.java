package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile tracker (a sign-in service that can't be had here): it
 * only exists; profile changes are not reported to it.
 */
public abstract class ProfileTracker {

    public ProfileTracker() {
    }

    public void stopTracking() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}

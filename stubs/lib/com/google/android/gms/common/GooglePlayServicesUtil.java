package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (the services can't be had here): the
 * maps stand-in is always there, so the services count as available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

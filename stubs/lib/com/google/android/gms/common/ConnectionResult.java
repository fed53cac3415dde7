package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the services can't be had here): the result
 * code of the availability check that the app reads.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (the services can't be had here): the result
 * codes of the availability check.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}

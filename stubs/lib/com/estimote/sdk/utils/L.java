package com.estimote.sdk.utils;

/**
 * Stand-in for the beacon SDK's logging switch (Bluetooth beacons can't be had here).
 */
public class L {

    public static boolean debugLogging;

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }
}

package com.estimote.sdk.utils;

/**
 * Stand-in for the beacon SDK's logging switch (Bluetooth beacons can't be had here): the stand-in
 * logs nothing, so the switch changes nothing.
 */
public class L {

    public static void enableDebugLogging(boolean enable) {
    }
}

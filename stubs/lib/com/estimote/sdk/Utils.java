package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's helpers (Bluetooth beacons can't be had here).
 */
public class Utils {

    /** The distance in metres the signal suggests: the power lost since one metre, in the free-space model. */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }
}

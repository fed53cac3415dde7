package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's beacon (Bluetooth beacons can't be had here): what the phone
 * hears of one beacon, its ids and its signal.
 */
public class Beacon {

    private final String proximityUUID;
    private final int major;
    private final int minor;
    /** The signal strength at one metre, and as heard now, in dBm. */
    private final int measuredPower;
    private final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }
}

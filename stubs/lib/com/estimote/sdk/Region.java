package com.estimote.sdk;

/**
 * Stand-in for the beacon SDK's region (Bluetooth beacons can't be had here): the beacons of a
 * proximity UUID, narrowed to a major and a minor when they are given.
 */
public class Region {

    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    boolean contains(Beacon beacon) {
        return proximityUUID != null && proximityUUID.equalsIgnoreCase(beacon.getProximityUUID())
                && (major == null || major == beacon.getMajor()) && (minor == null || minor == beacon.getMinor());
    }
}

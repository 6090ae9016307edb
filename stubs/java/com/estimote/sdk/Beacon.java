/*
 * Stand-in for the Estimote SDK's Beacon (com.estimote.sdk): a beacon in range of the device, as whoever drives the
 * device puts it there (BeaconManager.setBeaconsInRange).
 */
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(String proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}

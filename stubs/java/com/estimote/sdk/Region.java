/*
 * Stand-in for the Estimote SDK's Region (com.estimote.sdk): the beacons a monitor looks for; a null UUID, major or
 * minor matches any.
 */
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Region && identifier.equals(((Region) other).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}

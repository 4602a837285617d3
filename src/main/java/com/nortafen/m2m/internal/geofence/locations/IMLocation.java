package com.nortafen.m2m.internal.geofence.locations;

import android.location.Location;

import java.io.Serializable;

/**
 * A point the location side keeps: a fix of the device, or a store location with its radius and
 * its serialized CP_Location.
 */
public class IMLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public float accuracy;
    public int radius;
    public byte[] data;
    public long locationId;

    /**
     * A device fix: radius, data and locationId stay 0 or null.
     */
    public IMLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
    }

    /**
     * A store location: accuracy and locationId stay 0 until set.
     */
    public IMLocation(double latitude, double longitude, int radius, byte[] data) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.data = data;
    }

    /** Metres from this point to the other. */
    public float distanceTo(IMLocation other) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }

    /**
     * Stamped with the current time, not the fix's; radius, data and the id are dropped.
     */
    public Location toLocation() {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Accuracy, radius and data are left out, so equal id and coordinates mean equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMLocation)) {
            return false;
        }
        IMLocation other = (IMLocation) o;
        return locationId == other.locationId && latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, so equal objects hash alike.
        return (int) (locationId ^ Double.doubleToLongBits(latitude) ^ Double.doubleToLongBits(longitude));
    }
}

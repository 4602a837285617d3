package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A beacon as the SDK reports it to the server: its ids, how often it was seen and when.
 */
public class IBeacon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String proximityUuid;
    /**
     * -1 marks a major or minor the server names none for; toJson leaves it out.
     */
    private int major = -1;
    private int minor = -1;
    /**
     * A beacon counts as seen once when it is made.
     */
    private long count = 1;
    private long timestamp;

    public IBeacon() {
    }

    /**
     * Copies only the ids of the ranged beacon; count stays 1 and timestamp 0.
     */
    public IBeacon(com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeacon ranged) {
        this.proximityUuid = ranged.getProximityUuid();
        this.major = ranged.getMajor();
        this.minor = ranged.getMinor();
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public void setProximityUuid(String proximityUuid) {
        this.proximityUuid = proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null uuid leaves the key out. Example: major 5, minor -1 gives uuid, major, count and
     * timestamp, with no minor.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", proximityUuid);
        if (major != -1) {
            json.put("major", major);
        }
        if (minor != -1) {
            json.put("minor", minor);
        }
        json.put("count", count);
        json.put("timestamp", timestamp);
        return json;
    }
}

package com.nortafen.m2m.internal.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A store location the server names near the device.
 */
public class CP_Location implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public double latitude;
    public double longitude;
    public int radius;

    /**
     * Missing keys take the optX defaults: 0 for id and radius, an empty name, NaN for latitude
     * and longitude.
     */
    public static CP_Location fromJson(JSONObject json) {
        CP_Location location = new CP_Location();
        location.id = json.optLong("id");
        location.name = json.optString("name");
        location.latitude = json.optDouble("latitude");
        location.longitude = json.optDouble("longitude");
        location.radius = json.optInt("radius");
        return location;
    }
}

package com.almeren.client.android;

import android.database.Cursor;
import android.location.Location;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LocationSample consists of a lat, lng measurement and it's metadata
 */
class LocationSample implements Payload {

    private Double latitude;
    private Double longitude;
    private String provider;
    private Float accuracy;
    private Double altitude;
    private Float bearing;
    private Float speed;
    private Long timestamp;
    private Long deviceTime;
    
    public LocationSample() {
    }

    /**
     * Optional fields and deviceTime stay null until set.
     */
    public LocationSample(String provider, Long timestamp, Double latitude, Double longitude) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    /**
     * Rebuilds a sample from a stored row. Provider, latitude, longitude and time are always read.
     * A missing column throws IllegalArgumentException. deviceTime is not read back, so it stays
     * null.
     */
    public static LocationSample fromCursor(Cursor cursor) {
        LocationSample model = new LocationSample();
        model.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        // Optional columns are read only when not NULL. Otherwise an unknown altitude, accuracy,
        // bearing or speed would come back as a number instead of staying null.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("altitude"))){
        	model.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("accuracy"))){
        	model.setAccuracy(cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("bearing"))){
        	model.setBearing(cursor.getFloat(cursor.getColumnIndexOrThrow("bearing")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("speed"))){
        	model.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
        }
        // The "time" column holds the sample timestamp, not the time the Location reported.
        model.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        return model;
    }
    
    /**
     * Create a LocationSample instance from an Android {@code Location} object.
     */
    public static LocationSample fromLocation(Location l, long t){
    	LocationSample ls = new LocationSample();
    	// Optional values are copied only when the Location reports them, so absent ones stay null
    	// rather than 0.
    	if(l.hasAccuracy()) { ls.setAccuracy(l.getAccuracy()); }
    	if(l.hasAltitude()) { ls.setAltitude(l.getAltitude()); }
    	if(l.hasBearing()) { ls.setBearing(l.getBearing()); }
    	if(l.hasSpeed()) { ls.setSpeed(l.getSpeed()); }
    	ls.setLatitude(l.getLatitude());
    	ls.setLongitude(l.getLongitude());
    	ls.setProvider(l.getProvider());
    	// The Location's own time is kept apart from t, which becomes the timestamp serialized as
    	// "time".
    	ls.setDeviceTime(l.getTime());
    	ls.setTimestamp(t);
    	return ls;
    }
    
    /**
     * An empty list gives an empty array.
     */
    public static JSONArray toJsonArray(List<LocationSample> locationModels) {
        JSONArray jArray = new JSONArray();
        for (LocationSample model : locationModels) {
            jArray.put(model.toJson());
        }
        return jArray;
    }

    /**
     * A null field makes put drop that key, so unknown optional values are left out of the JSON.
     * deviceTime is never written. On a JSONException the fields put so far are still returned.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("provider", getProvider());
            jObj.put("latitude", getLatitude());
            jObj.put("longitude", getLongitude());
            jObj.put("accuracy", getAccuracy());
            jObj.put("altitude", getAltitude());
            jObj.put("bearing", getBearing());
            jObj.put("speed", getSpeed());
            jObj.put("time", getTimestamp());
        } 
        catch (JSONException e) {
            PlacedLog.e("PlacedAgent", "Failed to create JSON String for Location", e);
        }
        return jObj;
    }

    /**
     * The latitude value (in degrees) for this measurement.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * An estimate of the accuracy of this measurement, in meter units.
     */
    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Timestamp when this measurement was taken.
     */
    public void setTimestamp(Long time) {
        this.timestamp = time;
    }

    /**
     * A string key indicating the provider (data source) for this measurement.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }
    
    /**
     * A string key indicating the provider (data source) for this measurement.
     */
    public String getProvider() {
        return this.provider;
    }

    /**
     * The longitude value (in degrees) for this measurement.
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * The bearing, in degrees.
     */
    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

	/**
	 * The time reported by the {@code Location} itself.
	 */
	public void setDeviceTime(Long deviceTime) {
		this.deviceTime = deviceTime;
	}

    public Double getLatitude() {
        return latitude;
    }

    /**
     * The altitude if available, in meters above the WGS 84 reference ellipsoid.
     */
    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    /**
     * The speed if it is available, in meters/second over ground.
     */
    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public Float getSpeed() {
        return speed;
    }

    public Long getTimestamp() {
        return timestamp;
    }
    
    /**
     * The deviceTime from location.
     */
    public Long getDeviceTime(){
    	return deviceTime;
    }

    @Override
    public String toString() {
        // Latitude and longitude are unboxed here, so both must be set. A null timestamp prints as
        // 0.
        return "lat: " + Double.toString(latitude) + " lng: " + Double.toString(longitude) + " t: "
            + Long.toString((timestamp == null) ? 0 : timestamp);
    }
}

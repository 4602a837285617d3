/*
 * Carries one place lookup record: a position, two lists of Place values, two timestamps, an
 * offline flag and a sync value. A stored database row is turned into a record by fromCursor,
 * which hands its JSON column to fromJson. Records go back out through toJson, or toJsonArray for
 * many. The sync value is set only from the cursor and is not written to JSON.
 */
package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaceQuery implements Payload {

    private Double latitude;
    private Double longitude;
    private List<Place> place;
    private List<Place> checkin;
    private Long time;
    private Long checkinTime;
    private Boolean offlineCheckin;
    private String sync;

    public static PlaceQuery fromCursor(Cursor cursor) {
        // The data column holds the JSON form of the record; the sync column has to be read on its
        // own because that JSON does not carry it.
        PlaceQuery placeQuery = PlaceQuery.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        placeQuery.setSync(cursor.getString(cursor.getColumnIndexOrThrow("sync")));
        return placeQuery;
    }

    public static PlaceQuery fromJson(String json) {
        PlaceQuery model = new PlaceQuery();
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonNames = jsonObj.names();
            // Every value is first read as a string and then converted for its key, so a number
            // such as 12.5 arrives as "12.5" and becomes Double 12.5, while a nested array arrives
            // as its JSON text for Place.fromJsonArray; keys not matched below are ignored.
            for (int n = 0; n < jsonNames.length(); n++) {
                String key = jsonNames.getString(n);
                String value = jsonObj.getString(jsonNames.getString(n));
                if (key.equals("latitude")) {
                    model.setLatitude(Double.valueOf(value));
                }
                if (key.equals("longitude")) {
                	model.setLongitude(Double.valueOf(value));
                }
                if (key.equals("place")) {
                	model.setPlaces(Place.fromJsonArray(value));
                }
                if (key.equals("checkin")) {
                	model.setCheckins(Place.fromJsonArray(value));
                }
                if (key.equals("time")) {
                	model.setTime(Long.valueOf(value));
                }
                if (key.equals("checkinTime")) {
                	model.setCheckinTime(Long.valueOf(value));
                }
                if (key.equals("offlineCheckin")) {
                	// Boolean.valueOf yields true only for the text "true" in any letter case; any
                	// other text gives false.
                	model.setOfflineCheckin(Boolean.valueOf(value));
                }
            }
        }
        catch (JSONException e) {
            // Fields set before the failing key keep their values, so a partly filled model is
            // still returned.
            PlacedLog.e("PlacedAgent", "Failed to create Place Query model from JSON", e);
        }
        return model;
    }

    public static JSONArray toJsonArray(List<PlaceQuery> models) {
        JSONArray jArray = new JSONArray();
        for (PlaceQuery model : models) {
            jArray.put(model.toJson());
        }
        return jArray;
    }

    /**
     * On Android's JSONObject, putting a null value removes the key, so fields that were never set
     * are left out rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("latitude", latitude);
            jObj.put("longitude", longitude);
            jObj.put("place", Place.toJsonArray(place));
            jObj.put("checkin", Place.toJsonArray(checkin));
            jObj.put("time", time);
            jObj.put("checkinTime", checkinTime);
            jObj.put("offlineCheckin", offlineCheckin);
        } 
        catch (JSONException e) {
            PlacedLog.e("PlacedAgent", "Failed to create JSON String for Place Query", e);
        }
        return jObj;
    }

    public void setOfflineCheckin(Boolean offlineCheckin) {
        this.offlineCheckin = offlineCheckin;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPlaces(List<Place> places) {
        this.place = places;
    }

    public void setCheckinTime(Long checkinTime) {
        this.checkinTime = checkinTime;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public void setCheckins(List<Place> checkins) {
        this.checkin = checkins;
    }
}

package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Place {

	private String provider;
	private String identifier;
	private Double latitude;
	private Double longitude;
	private String name;
	private String category;
	private String street;
	private String city;
	private String state;
	private String zip;
	private String stableId;
	/**
	 * One shared instance with every field null. Calling its setters changes it for every holder.
	 */
	static final Place EMPTY = new Place();
	
	public Place() {}
	    
	/**
	 * Returns null, not an empty array, for a null or empty list. When PlaceQuery.toJson puts that
	 * null, the key is dropped. A place that fails to serialize is skipped and the rest are kept.
	 * Null fields are left out of each object.
	 */
	public static JSONArray toJsonArray(List<Place> places) {
        JSONArray jArray = null;
        if (places != null && places.size() > 0) {
            jArray = new JSONArray(); 
            for (Place place : places) {
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("provider", place.getProvider());
                    jObj.put("identifier", place.getIdentifier());
                    jObj.put("latitude", place.getLatitude());
                    jObj.put("longitude", place.getLongitude());
                    jObj.put("name", place.getName());
                    jObj.put("category", place.getCategory());
                    jObj.put("street", place.getStreet());
                    jObj.put("city", place.getCity());
                    jObj.put("state", place.getState());
                    jObj.put("zip", place.getZip());
                    jObj.put("stableId", place.getStableId());
                    jArray.put(jObj);
                } 
                catch (JSONException e) {
                    PlacedLog.e("PlacedAgent", "Error creating Places JSON.", e);
                }
            }
        }
        return jArray;
    }

    /**
     * Parses text written by toJsonArray. A null or empty string gives an empty list. Unknown keys
     * are ignored. A JSONException stops parsing and returns the places read so far.
     */
    public static List<Place> fromJsonArray(String places) {
        List<Place> placeList = new ArrayList<Place>();
        if (!TextUtils.isEmpty(places)) {
            try {
                JSONArray jArray = new JSONArray(places);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    // names() is null for an object with no keys. The loop guard then leaves a
                    // Place with every field null.
                    JSONArray jsonNames = jObj.names(); 
                    Place place = new Place();
                    for (int n = 0; jsonNames != null && n < jsonNames.length(); n++) {
                        String key = jsonNames.getString(n);
                        // Every value is read as text, including numbers. Latitude and longitude
                        // are turned back into Doubles below, and a non-numeric value there throws
                        // NumberFormatException.
                        String value = jObj.getString(jsonNames.getString(n));
                        if (key.equals("provider")) {
                            place.setProvider(value);
                        }
                        if (key.equals("identifier")) {
                            place.setIdentifier(value);
                        }
                        if (key.equals("latitude")) {
                            place.setLatitude(Double.valueOf(value));
                        }
                        if (key.equals("longitude")) {
                            place.setLongitude(Double.valueOf(value));
                        }
                        if (key.equals("name")) {
                            place.setName(value);
                        }
                        if (key.equals("category")) {
                            place.setCategory(value);
                        }
                        if (key.equals("street")) {
                            place.setStreet(value);
                        }
                        if (key.equals("city")) {
                            place.setCity(value);
                        }
                        if (key.equals("state")) {
                            place.setState(value);
                        }
                        if (key.equals("zip")) {
                            place.setZip(value);
                        }
                        if (key.equals("stableId")) {
                            place.setStableId(value);
                        }
                    }
                    placeList.add(place);
                }
            }
            catch (JSONException jse) {
                PlacedLog.e("PlacedAgent", "Error Parsing JSON to Places.", jse);
            }
        }
        return placeList;
    }

    public String getProvider() {
        return provider;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCategory() {
        return category;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public void setStableId(String stableId) {
        this.stableId = stableId;
    }

    public String getZip() {
        return zip;
    }

    public String getStableId() {
        return stableId;
    }
}

/*
 * Rebuilds the list of labelled coordinates kept as one JSON array string in AppSettings, mapping
 * each array element to a NamedPoint through its setters, whose values the getters then expose.
 */
package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NamedPoint is a point along with a label.
 */
class NamedPoint implements Payload {

	private String label;
	private Double latitude;
	private Double longitude;
	
    /**
     * Returns a new list, which is empty when the stored string is null or empty; each array
     * element must carry the short keys lb, la and ln.
     */
    public static List<NamedPoint> fromStoredJson() {
        List<NamedPoint> points = new ArrayList<NamedPoint>();
        if(!TextUtils.isEmpty(AppSettings.namedPointsJson)){
            try {
                JSONArray jArray = new JSONArray(AppSettings.namedPointsJson);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    NamedPoint namedPoint = new NamedPoint();
                    namedPoint.setLabel(jObj.getString("lb"));
                    namedPoint.setLatitude(jObj.getDouble("la"));
                    namedPoint.setLongitude(jObj.getDouble("ln"));
                    points.add(namedPoint);
                }
            }
            catch (JSONException e) {
                // A malformed element ends parsing here, so the points read before it are still
                // returned.
                PlacedLog.e("PlacedAgent", "error parsing JSON", e);
            }
        }
        return points;
    }
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

}

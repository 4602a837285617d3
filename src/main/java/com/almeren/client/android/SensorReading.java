package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SensorReading represents evaluation of a motion sensor (or any other sensor)
 * at a given point in time.  It may include the accuracy of that reading, as 
 * well as a list of attribute values associated with the reading.
 */
class SensorReading implements Payload {


	private float[] values;
	private int accuracy;
	private long elapsedNanos;
	String type;
	Long time;
	List<SensorAttribute> attributes;

	public SensorReading() {
	}

	/**
	 * Do a direct translation from a data model cursor to the data object for 
	 * managing local state of sensor readings
	 */
	public static SensorReading fromCursor(Cursor csr){
		SensorReading data = new SensorReading();
		data.setType(csr.getString(csr.getColumnIndexOrThrow("type")));
		data.setAttributeText(csr.getString(csr.getColumnIndexOrThrow("attribute")));
		data.setTime(csr.getLong(csr.getColumnIndexOrThrow("time")));
		return data;
	}

	public static JSONArray toJsonArray(List<SensorReading> models) {
		JSONArray jArray = new JSONArray();
		for (SensorReading model : models) {
			jArray.put(model.toJson());
		}
		return jArray;
	}

	/**
	 * Only time, type and attributes are sent; values, accuracy and elapsedNanos are not
	 * serialized.
	 */
	public JSONObject toJson() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("time", time);
			jObj.put("type", type);
			jObj.put("attribute", getAttributesJson());
		}

		catch (JSONException e) {
			PlacedLog.e("PlacedAgent","Failed to create JSON String for Sensor", e);
		}

		return jObj;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setElapsedNanos(long elapsedNanos) {
		this.elapsedNanos = elapsedNanos;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValues(float[] values) {
		// Keeps a copy, so later changes to the caller's array do not alter this reading. A null
		// array throws NullPointerException.
		this.values = values.clone();
	}

	public int getAccuracy() {
		return accuracy;
	}

	/**
	 * The text format belongs to SensorAttribute.fromText and toText.
	 */
	public void setAttributeText(String element){
		setAttributes(SensorAttribute.fromText(element));
	}
	
	public void setAttributes(List<SensorAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public float[] getValues() {
		return values;
	}

	public String getType() {
		return type;
	}

	public Long getTime() {
		return time;
	}

	public List<SensorAttribute> getAttributes() {
		return attributes;
	}
	
	public String getAttributeText(){
		return SensorAttribute.toText(getAttributes());
	}

	public JSONArray getAttributesJson() {
		return SensorAttribute.toJsonArray(getAttributes());
	}
}

package com.almeren.client.android;

import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An EventRecord is something the agent saw at a point in time (e.g. the Wi-Fi networks in
 * range), with its data as JSON text.
 */
class EventRecord implements Payload {

	private String type;
	private Long time;
	private String data;

	public EventRecord(String type, Long time, String data) {
		this.type = type;
		this.time = time;
		this.data = data;
	}

	/**
	 * Reads the cursor's current row. The cursor must have type, time and data columns, or this
	 * throws.
	 */
	public static EventRecord fromCursor(Cursor csr) {
		return new EventRecord(csr.getString(csr.getColumnIndexOrThrow("type")),
				csr.getLong(csr.getColumnIndexOrThrow("time")), csr.getString(csr.getColumnIndexOrThrow("data")));
	}

	public static JSONArray toJsonArray(List<EventRecord> events) {
		JSONArray jArray = new JSONArray();
		for (EventRecord event : events) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("type", event.type);
				jObj.put("time", event.time);
				// The stored text is parsed back, so data is sent as nested JSON rather than as a
				// quoted string. Text that does not parse leaves this event without data, but it
				// is still added with its type and time.
				jObj.put("data", event.data == null ? null : new JSONTokener(event.data).nextValue());
			} catch (JSONException e) {
				PlacedLog.e("PlacedAgent", "Failed to create JSON String for Event", e);
			}
			jArray.put(jObj);
		}
		return jArray;
	}

	public String getType() {
		return type;
	}

	public Long getTime() {
		return time;
	}

	public String getData() {
		return data;
	}
}

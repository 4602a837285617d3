package com.almeren.client.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named value of a sensor reading (e.g. the x, y and z of an accelerometer), stored as the text
 * "name=value;name=value".
 */
class SensorAttribute {

	private final String name;
	private final float value;

	public SensorAttribute(String name, float value) {
		this.name = name;
		this.value = value;
	}

	public static List<SensorAttribute> fromText(String text) {
		List<SensorAttribute> attributes = new ArrayList<SensorAttribute>();
		// Null or empty text gives an empty list.
		if (!TextUtils.isEmpty(text)) {
			for (String pair : text.split(";")) {
				int eq = pair.indexOf('=');
				// Text must be in the form toText writes. Each pair needs an '=' followed by a
				// float, or this throws.
				attributes.add(new SensorAttribute(pair.substring(0, eq), Float.parseFloat(pair.substring(eq + 1))));
			}
		}
		return attributes;
	}

	public static String toText(List<SensorAttribute> attributes) {
		StringBuilder sb = new StringBuilder();
		if (attributes != null) {
			for (SensorAttribute attribute : attributes) {
				// For example, x=0.1 and y=9.8 give "x=0.1;y=9.8". Names must not contain ';' or
				// '=' if the text is to be read back.
				sb.append(sb.length() == 0 ? "" : ";").append(attribute.name).append('=').append(attribute.value);
			}
		}
		return sb.toString();
	}

	public static JSONArray toJsonArray(List<SensorAttribute> attributes) {
		JSONArray jArray = new JSONArray();
		if (attributes != null) {
			for (SensorAttribute attribute : attributes) {
				try {
					jArray.put(new JSONObject().put("name", attribute.name).put("value", attribute.value));
				} catch (JSONException e) {
					PlacedLog.e("PlacedAgent", "Failed to create JSON for sensor attribute", e);
				}
			}
		}
		return jArray;
	}
}

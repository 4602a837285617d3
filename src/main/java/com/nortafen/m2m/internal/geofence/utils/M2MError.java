package com.nortafen.m2m.internal.geofence.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error the SDK reports to the publisher's listener.
 */
public class M2MError {

    private final int code;
    private final String message;

    public M2MError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            // keys and values are plain
        }
        return json;
    }

    @Override
    public String toString() {
        // The same JSON text as toJson, e.g. {"code":1,"message":"x"}.
        return toJson().toString();
    }
}

package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * device/log-entry: one entry of the device's debug log.
 */
public class DeviceLogEntryNetTask extends OkNetworkTask {

    public String type;
    public String data;
    public int flags;

    @Override
    protected String path() {
        return "/device/log-entry";
    }

    /**
     * data goes as a string, so JSON in it arrives as text, not as a nested object.
     */
    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("type", type);
        params.put("data", data);
        params.put("flags", flags);
    }
}

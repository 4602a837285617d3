package com.nortafen.m2m.internal.network;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check-in/locations: the places around the device where the user may check in.
 */
public class GetCheckInLocationNetTask extends OkNetworkTask {

    public Location location;

    @Override
    protected String path() {
        return "/check-in/locations";
    }

    /**
     * Only the location is sent; the answer is not read in this class.
     */
    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        putLocation(params, location);
    }
}

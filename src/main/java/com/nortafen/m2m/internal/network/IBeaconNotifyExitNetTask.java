package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * i-beacon/notify-exit: the device left a beacon region.
 */
public class IBeaconNotifyExitNetTask extends OkNetworkTask {

    public IBeacon beacon;
    public Location location;

    @Override
    protected String path() {
        return "/i-beacon/notify-exit";
    }

    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        // beacon must be set; a -1 major or minor is left out of its JSON.
        params.put("ibeacon", beacon.toJson());
        putLocation(params, location);
    }

    @Override
    protected void onResponse() {
        handleActionsInJson(responseJson.optJSONObject("data"));
    }
}

package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * i-beacon/notify: the beacons ranged in a session, with the device's location; the answer's actions are run.
 */
public class IBeaconNotifyNetTask extends OkNetworkTask {

    public List<IBeacon> ibeacons;
    public Location location;

    @Override
    protected String path() {
        return "/i-beacon/notify";
    }

    /**
     * ibeacons and location are set before the task runs; the answer's actions run whatever the
     * status.
     */
    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("ibeacons", toJson(ibeacons));
        putLocation(params, location);
    }

    @Override
    protected void onResponse() {
        handleActionsInJson(responseJson.optJSONObject("data"));
    }
}

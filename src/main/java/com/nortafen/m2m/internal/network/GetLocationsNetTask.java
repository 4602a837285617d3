package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.CP_Location;
import com.nortafen.m2m.internal.geofence.locations.IMLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * locations/nearby: the store locations around a fix, nearest first.
 */
public class GetLocationsNetTask extends OkNetworkTask {

    private final IMLocation location;
    public List<CP_Location> top_locations;

    public GetLocationsNetTask(IMLocation location) {
        this.location = location;
    }

    @Override
    protected String path() {
        return "/locations/nearby";
    }

    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("latitude", location.latitude);
        params.put("longitude", location.longitude);
        params.put("accuracy", location.accuracy);
    }

    /**
     * Always leaves a list, empty when the answer has no data or no locations.
     */
    @Override
    protected void onResponse() throws JSONException {
        JSONObject data = responseJson.optJSONObject("data");
        JSONArray locations = data == null ? null : data.optJSONArray("locations");
        top_locations = new ArrayList<>();
        for (int i = 0; locations != null && i < locations.length(); i++) {
            // getJSONObject throws on a non-object entry, ending the whole parse instead of
            // skipping it.
            top_locations.add(CP_Location.fromJson(locations.getJSONObject(i)));
        }
    }
}

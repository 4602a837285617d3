package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.M2MListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check-in: the user checks in at a place; the answer's actions (an interstitial) are run.
 */
public class CheckInNetTask extends OkNetworkTask {

    private final M2MListener listener;
    public Location location;
    public String placeId;

    public CheckInNetTask(M2MListener listener) {
        this.listener = listener;
    }

    @Override
    protected String path() {
        return "/check-in";
    }

    /**
     * placeId and location are set before the task runs; both go into the request.
     */
    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("place_id", placeId);
        putLocation(params, location);
    }

    @Override
    protected void onResponse() {
        // Negative results run no actions; zero and above do.
        if (status.result >= 0) {
            handleActionsInJson(responseJson.optJSONObject("data"));
        }
    }
}

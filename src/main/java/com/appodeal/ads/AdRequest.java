package com.appodeal.ads;

import org.json.JSONObject;

/** One request of a waterfall: the network's parameters and the segment it was placed in. */
public class AdRequest {
    public final JSONObject json;
    /**
     * For all requests of one waterfall this is the answer's segment_id.
     */
    public final int placementId;
    /**
     * Set by cancel; the banner waterfall skips requests with this set.
     */
    boolean cancelled;

    AdRequest(JSONObject json, int placementId) {
        this.json = json;
        this.placementId = placementId;
    }

    /** Takes the request out of the waterfall until the next one comes from the server. */
    public void cancel() {
        cancelled = true;
    }
}

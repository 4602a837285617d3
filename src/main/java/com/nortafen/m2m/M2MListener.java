package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * The listener for the publisher's own calls: available check-in locations and manual check-in.
 */
public interface M2MListener extends M2MListenerInterface {

    /**
     * Check-in locations the publisher can offer, as given by the SDK.
     */
    void onAvailableOpps(JSONObject opportunities);

    void engagementNotAvailable();
}

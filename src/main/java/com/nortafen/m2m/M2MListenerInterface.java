package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * What the publisher's app hears from the SDK: the service started, an error, a detection.
 */
public interface M2MListenerInterface {

    void onStartM2MService();

    /**
     * Details of the error come as JSON.
     */
    void onError(JSONObject error);

    void onDetection(JSONObject detection);
}

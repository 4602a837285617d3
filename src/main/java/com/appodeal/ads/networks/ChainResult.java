package com.appodeal.ads.networks;

import org.json.JSONObject;

/** What a chain request answers: the ad's markup and size and the three URLs its tracking goes through. */
public class ChainResult {
    public final String firstUrl;
    public final String secondUrl;
    public final String thirdUrl;
    public final String markup;
    public final int width;
    public final int height;

    /**
     * Missing strings stay null; a missing width or height falls back to 320 by 50.
     */
    ChainResult(JSONObject json) {
        firstUrl = json.optString("first_url", null);
        secondUrl = json.optString("second_url", null);
        thirdUrl = json.optString("third_url", null);
        markup = json.optString("markup", null);
        width = json.optInt("width", 320);
        height = json.optInt("height", 50);
    }
}

package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * advertiser/decision: the actions behind an impression id that a push message named.
 */
public class AdvertiserDecisionNetTask extends OkNetworkTask {

    public boolean publisherLink;
    public boolean publisherPush;
    public boolean advertiserPush;
    public String impressionId;

    @Override
    protected String path() {
        return "/advertiser/decision";
    }

    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("impression_id", impressionId);
        params.put("publisher_link", publisherLink);
        params.put("publisher_push", publisherPush);
        params.put("advertiser_push", advertiserPush);
    }

    /**
     * Runs the answer's actions whatever the status, unlike CheckInNetTask.
     */
    @Override
    protected void onResponse() {
        handleActionsInJson(responseJson.optJSONObject("data"));
    }
}

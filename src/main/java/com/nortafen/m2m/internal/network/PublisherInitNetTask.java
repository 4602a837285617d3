package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.geofence.utils.M2MError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * publisher/init: the publisher's settings go up, the SDK's configuration comes back.
 */
public class PublisherInitNetTask extends OkNetworkTask {

    private final Context context;
    public String publisherId;
    public String publisherUserId;
    public boolean enablePushMessage;
    public boolean demoModeOn;
    public boolean geofencingEnabled;
    public boolean stopped;

    public PublisherInitNetTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String path() {
        return "/publisher/init";
    }

    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("publisher_id", publisherId);
        params.put("publisher_user_id", publisherUserId);
        params.put("enable_push_message", enablePushMessage);
        params.put("demo_mode", demoModeOn);
        params.put("geofencing_enabled", geofencingEnabled);
        params.put("stopped", stopped);
    }

    @Override
    protected void onResponse() throws JSONException {
        JSONObject data = responseJson.optJSONObject("data");
        if (status.result < 0 || data == null) {
            M2MServiceUtil.postInitFailure(context);
            return;
        }
        M2MSvcConfig.instance(context).update(data);
        Config config = Config.load(context);
        config.update(data.optJSONObject("geofence") == null ? new JSONObject() : data.getJSONObject("geofence"));
        config.save();
        State.setInitDone(context);
        M2MServiceUtil.postInit(context);
    }

    @Override
    protected void onFailure(M2MError error) {
        M2MServiceUtil.postInitFailure(context);
    }
}

package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.utils.M2MError;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of every call to the InMarket server: posts the task's JSON with the device's ids, keeps the
 * answer ({@link #responseJson}, {@link #status}) and tells the listeners.
 */
public abstract class OkNetworkTask implements Runnable {

    protected static final String TAG = "inmarket.OkNetworkTask";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public interface SuccessListener {
        void onSuccess();
    }

    public interface ErrorListener {
        void onError(M2MError error);
    }

    /** The server's verdict: result below 0 is a refusal, with its message. */
    public static class Status {
        public int result;
        public String message;
    }

    public JSONObject responseJson;
    public final Status status = new Status();
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    protected abstract String path();

    protected abstract void fillParams(JSONObject params) throws JSONException;

    /** The answer came; runs before the success listener. */
    protected void onResponse() throws JSONException {
    }

    /** The call failed; runs before the error listener. */
    protected void onFailure(M2MError error) {
    }

    static String server() {
        return System.getProperty("inmarket.server", "https://m2m-api.vendorsdk.example");
    }

    @Override
    public void run() {
        M2MError error;
        try {
            JSONObject params = new JSONObject();
            Context context = State.singleton().getContext();
            if (context != null) {
                M2MSvcConfig config = M2MSvcConfig.instance(context);
                params.put("publisher_id", config.getPublisherId());
                params.put("instance_id", config.getInstanceId());
                params.put("instance_id_signature", config.getInstanceIdSignature());
            }
            params.put("device_uuid", State.singleton().getDeviceUuid());
            params.put("device_uuid_type", State.singleton().getDeviceUuidType());
            params.put("limit_ad_tracking", State.singleton().isLimitAdTracking());
            params.put("platform", "android");
            params.put("sdk_version", M2MBeaconMonitor.getVersion());
            fillParams(params);
            Log.v(TAG, "POST " + path() + " " + params);
            Request request = new Request.Builder().url(server() + path())
                    .post(RequestBody.create(JSON, params.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    error = new M2MError(-100, "M2M Server has responded with HTTP " + response.code());
                } else {
                    responseJson = new JSONObject(response.body().string());
                    JSONObject st = responseJson.optJSONObject("status");
                    status.result = st == null ? 0 : st.optInt("result");
                    status.message = st == null ? null : st.optString("message");
                    onResponse();
                    if (successListener != null) {
                        successListener.onSuccess();
                    }
                    return;
                }
            }
        } catch (IOException e) {
            error = new M2MError(-100, "Unable to reach the M2M Server: " + e.getMessage());
        } catch (JSONException e) {
            error = new M2MError(-300, "M2M Server has responded with improper JSON");
        }
        Log.w(TAG, path() + " failed: " + error);
        onFailure(error);
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    static void putLocation(JSONObject params, Location location) throws JSONException {
        if (location != null) {
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
            params.put("accuracy", location.getAccuracy());
        }
    }

    static JSONArray toJson(List<IBeacon> beacons) throws JSONException {
        JSONArray array = new JSONArray();
        for (IBeacon beacon : beacons) {
            array.put(beacon.toJson());
        }
        return array;
    }

    /**
     * Runs the "actions" of a server answer or push message: a queued interstitial is shown now when
     * the app is in front, else when it comes to the front; a detection goes to the publisher's listener.
     */
    public static void handleActionsInJson(JSONObject json) {
        JSONArray actions = json == null ? null : json.optJSONArray("actions");
        final Context context = State.singleton().getContext();
        for (int i = 0; actions != null && i < actions.length(); i++) {
            final JSONObject action = actions.optJSONObject(i);
            String type = action == null ? "" : action.optString("type");
            if ("queue_interstitial".equalsIgnoreCase(type)) {
                DisplayInterstitialActionHandler handler = new DisplayInterstitialActionHandler(action);
                if (context != null && State.singleton().isForeground(context)) {
                    handler.setContext(new ActionHandlerContext().androidContext(context)).run();
                } else {
                    State.singleton().setInterstitialActionHandler(handler);
                }
            } else if ("notify_publisher".equalsIgnoreCase(type)) {
                if (context != null && State.singleton().isForeground(context)) {
                    M2MServiceUtil.notifyAMIBeacon(action);
                } else {
                    ExecutorUtil.deferActionHandler(new ExecutorUtil.ActionHandler() {
                        @Override
                        public void run(ActionHandlerContext ahContext) {
                            M2MServiceUtil.notifyAMIBeacon(action);
                        }
                    });
                }
            } else {
                Log.v(TAG, "Unknown action " + type);
            }
        }
    }
}

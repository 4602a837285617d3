package com.nortafen.m2m.internal.actions;

import android.content.Intent;

import com.nortafen.m2m.internal.M2MWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the interstitial the server queued (a "queue_interstitial" action): its first ad in the SDK's web view.
 */
public class DisplayInterstitialActionHandler implements Runnable {

    private final JSONArray ads;
    private ActionHandlerContext context;

    /**
     * A missing "ads" array becomes an empty one, so run() finds no ad and does nothing.
     */
    public DisplayInterstitialActionHandler(JSONObject action) {
        JSONArray ads = action.optJSONArray("ads");
        this.ads = ads == null ? new JSONArray() : ads;
    }

    public DisplayInterstitialActionHandler setContext(ActionHandlerContext context) {
        this.context = context;
        return this;
    }

    @Override
    public void run() {
        // Only the first ad is shown; without an ad or a usable context there is nothing to start.
        JSONObject ad = ads.optJSONObject(0);
        if (ad == null || context == null || context.androidContext() == null) {
            return;
        }
        Intent intent = new Intent(context.androidContext(), M2MWebViewActivity.class);
        // Needed because the context may not be an Activity, and such a context can start an
        // activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(M2MWebViewActivity.EXTRA_URL, ad.optString("url"));
        context.androidContext().startActivity(intent);
    }
}

/*
 * Interstitial that gets both its markup and its size from a URL, then shows them in an MRAID
 * interstitial. requestAd clears the previous interstitial and starts a
 * DimensionedInterstitialNetwork. onLoaded takes the HTML from the payload's first element and the
 * width and height from its inner pair. Showing takes two steps: show only asks AdUtils to open
 * the interstitial activity, and showInActivity, called with that activity, registers it with
 * ActivityTracker, draws the ad and reports it as shown. No size is read from the stored config.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.util.Pair;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ActivityTracker;
import com.appodeal.ads.networks.DimensionedInterstitialNetwork;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which fetches an interstitial ad and its dimensions from a URL,
 * before displaying an associated {@link MRAIDInterstitial}.
 *
 */
public class DimensionedInterstitial extends InterstitialAd implements DimensionedInterstitialNetwork.DimensionedInterstitialCallback {
    /**
     * Lazily created loader shared by all calls. It wraps this interstitial, or null when the
     * required classes are missing, and identifies the network to storage callbacks.
     */
    private static InterstitialAdLoader instance;
    
    private MRAIDInterstitial mraidInterstitial;

    private InterstitialActivity activity;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new DimensionedInterstitial();
            }
            instance = new InterstitialAdLoader(name, defaultActivities(), interstitial);
        }
        return instance;
    }
    
    /**
     * Returns an empty array: this network gives the loader no extra activities.
     */
    private static String[] defaultActivities() {
        return new String[]{};
    }

    @Override
    public void show(Activity activity, int interstitialStatus) {
        AdUtils.showInterstitialActivity(activity, instance, interstitialStatus);
    }

    @Override
    public void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException {
        // Cleared so the interstitial from an earlier load is not reused for this request.
        mraidInterstitial = null;
        String url = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("url");

        createUrlLoader(adIndex, interstitialStatus, url).load();
    }

    DimensionedInterstitialNetwork createUrlLoader(int adIndex, int interstitialStatus, String url) {
        return new DimensionedInterstitialNetwork(this, adIndex, interstitialStatus, url);
    }

    @Override
    public void onLoaded(Pair<String, Pair<Integer, Integer>> payload, int adIndex, int interstitialStatus) {
        html = payload.first;
        // payload.second.first is the width and payload.second.second the height. For example,
        // (html, (320, 480)) produces a 320x480 interstitial.
        mraidInterstitial =  createMraidInterstitial(Appodeal.context, instance, adIndex, interstitialStatus,null,
                0L, payload.second.first, payload.second.second, true);
    }

    @Override
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        this.activity = activity;
        ActivityTracker.register(this.activity);
        // Requires onLoaded to have run first. The activity is registered before the ad is drawn
        // into it, and the shown event is reported afterwards.
        mraidInterstitial.show(this.activity);
        InterstitialAdStorage.getInstance().onAdShown(interstitialStatus, instance);
    }

    @Override
    public void onLoadFailed(int adIndex, int interstitialStatus) {
        // Passes loader failures to storage with the request's index and status.
        InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
    }

    @Override
    public InterstitialActivity getInterstitialActivity() {
        return activity;
    }
}

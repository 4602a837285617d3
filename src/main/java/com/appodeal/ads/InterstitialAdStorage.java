package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial waterfall: its requests are loaded in order through their networks until one
 * loads; that one is shown, and its impression is tracked when it is on screen.
 */
public class InterstitialAdStorage {
    /**
     * Filled by requestWaterfall on the main thread. It is cleared each time the waterfall is
     * asked for.
     */
    public static final List<AdRequest> adConfigs = new ArrayList<>();
    private static InterstitialAdStorage instance;

    private Activity activity;
    private boolean ready;
    private boolean pending;
    /**
     * Bumped on every start. Callbacks carrying an older status are dropped.
     */
    private int status;
    /**
     * Index of the request loading now, or -1 when none is.
     */
    private int current = -1;

    public static InterstitialAdStorage getInstance() {
        if (instance == null) {
            instance = new InterstitialAdStorage();
        }
        return instance;
    }

    void requestWaterfall() {
        ready = false;
        adConfigs.clear();
        Appodeal.requestWaterfall("interstitial", adConfigs, waterfall -> {
            ready = true;
            if (pending) {
                start();
            }
        });
    }

    void show(Activity activity) {
        this.activity = activity;
        // Kept until the answer arrives, so a show made before it starts then.
        pending = true;
        if (ready) {
            start();
        }
    }

    private void start() {
        pending = false;
        status++;
        load(0);
    }

    private void load(int index) {
        // An empty waterfall, or one that has run to its end, loads nothing.
        if (index >= adConfigs.size()) {
            current = -1;
            Log.d(Appodeal.TAG, "no interstitial loaded");
            return;
        }
        current = index;
        InterstitialAdLoader loader = Appodeal.getInterstitialNetwork(adConfigs.get(index).json.optString("network"));
        // An unknown network or a missing SDK is a failure, so the next request is tried.
        if (loader == null || loader.ad == null) {
            onAdFailedToLoad(index, status, loader);
            return;
        }
        try {
            loader.ad.setConsent(Appodeal.consent);
            loader.ad.requestAd(activity, index, status);
        } catch (Exception e) {
            Appodeal.logError(e);
            onAdFailedToLoad(index, status, loader);
        }
    }

    /** The request could not load: the next one of the waterfall is tried. */
    public void onAdFailedToLoad(int adIndex, int interstitialStatus, InterstitialAdLoader loader) {
        if (interstitialStatus == status && adIndex == current) {
            Log.d(Appodeal.TAG, "interstitial " + adIndex + " (" + (loader == null ? "unknown" : loader.name) + ") failed to load");
            load(adIndex + 1);
        }
    }

    /** The request loaded: the ad is shown. */
    public void onAdLoaded(int adIndex, int interstitialStatus, InterstitialAdLoader loader) {
        if (interstitialStatus == status && adIndex == current) {
            // Reset first, so a repeated loaded callback does not show the ad twice.
            current = -1;
            loader.ad.show(activity, interstitialStatus);
        }
    }

    /** The ad is on screen: its impression is tracked. */
    public void onAdShown(int interstitialStatus, InterstitialAdLoader loader) {
        // Not checked against status, so an ad shown from an earlier start is still tracked.
        Log.d(Appodeal.TAG, "interstitial " + loader.name + " shown");
        loader.ad.prepareTracking();
        loader.ad.onImpression(interstitialStatus);
    }
}

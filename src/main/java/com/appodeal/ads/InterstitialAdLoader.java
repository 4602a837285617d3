package com.appodeal.ads;

/** An interstitial network by name: the activities its SDK shows ads in, and its ad (null when its SDK is missing). */
public class InterstitialAdLoader {
    public final String name;
    public final String[] requiredActivities;
    /**
     * Null when the network's SDK is missing; the storage then moves on to the next request.
     */
    public final InterstitialAd ad;

    public InterstitialAdLoader(String name, String[] requiredActivities, InterstitialAd ad) {
        this.name = name;
        this.requiredActivities = requiredActivities;
        this.ad = ad;
    }
}

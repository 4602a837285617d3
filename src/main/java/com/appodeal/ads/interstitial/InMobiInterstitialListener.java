package com.appodeal.ads.interstitial;

import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.inmobi.ads.InMobiInterstitial;

/** InMobi's interstitial callbacks to the interstitial storage. */
class InMobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener {
    private final InterstitialAdLoader loader;
    /**
     * Index and status of this load. The storage matches load callbacks against its current
     * request.
     */
    private final int adIndex;
    private final int interstitialStatus;

    InMobiInterstitialListener(InterstitialAdLoader loader, int adIndex, int interstitialStatus) {
        this.loader = loader;
        this.adIndex = adIndex;
        this.interstitialStatus = interstitialStatus;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        InterstitialAdStorage.getInstance().onAdLoaded(adIndex, interstitialStatus, loader);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial interstitial, String status) {
        InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, loader);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial interstitial) {
        // The shown callback is tracked whatever the status; only load callbacks are matched
        // against it.
        InterstitialAdStorage.getInstance().onAdShown(interstitialStatus, loader);
    }
}

/*
 * Stand-in for the InMobi SDK's interstitial (an ad network SDK, not rebuilt here): a load fills when
 * the SDK was started and the placement id is valid, else it reports no fill; show() reports the ad
 * displayed (the SDK shows it in its own activity).
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial interstitial);

        void onAdLoadFailed(InMobiInterstitial interstitial, String status);

        void onAdDisplayed(InMobiInterstitial interstitial);
    }

    private final long placementId;
    private final InterstitialAdListener listener;
    /**
     * Kept but never sent, unlike the InMobi SDK, which passes extras with its ad request.
     */
    private Map<String, String> extras;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void load() {
        ready = InMobiSdk.isStarted() && placementId > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, "NO_FILL");
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdContent() {
        return "InMobi interstitial " + placementId;
    }

    public void show() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdDisplayed(this));
    }
}

/*
 * Interstitial that loads its markup, size and three follow-up URLs through a ChainLoader,
 * starting at the config's url and following redirects. onLoaded saves the three URLs and builds
 * the MRAID interstitial, or reports a failure when no markup came back. prepareTracking then
 * copies the saved URLs into the click, impression and fallback fields. onClick and onImpression
 * start new ChainLoaders on those URLs, with no listener and without following redirects.
 * prepareTracking must therefore run after onLoaded and before the tracking calls, or those
 * loaders get null or older URLs.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ActivityTracker;
import com.appodeal.ads.networks.ChainLoader;
import com.appodeal.ads.networks.ChainResult;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which loads its content through a {@link ChainLoader}
 * before delegating to a {@link MRAIDInterstitial} to display content.
 *
 */
public class TrackedInterstitial extends InterstitialAd implements ChainLoader.ChainListener {
    private static InterstitialAdLoader instance;
    
    private MRAIDInterstitial mraidInterstitial;
    
    private InterstitialActivity activity;
    /**
     * primaryUrl, secondaryUrl and tertiaryUrl are set from the chain result and kept until
     * prepareTracking copies them.
     */
    @VisibleForTesting
    String primaryUrl;
    @VisibleForTesting
    String secondaryUrl;
    @VisibleForTesting
    String tertiaryUrl;
    /**
     * clickUrl, impressionUrl and fallbackUrl are read by onClick and onImpression, and stay null
     * until prepareTracking runs.
     */
    @VisibleForTesting
    String clickUrl;
    @VisibleForTesting
    String impressionUrl;
    @VisibleForTesting
    String fallbackUrl;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new TrackedInterstitial();
            }
            instance = new InterstitialAdLoader(name, defaultActivities(), interstitial);
        }
        return instance;
    }
    
    private static String[] defaultActivities() {
        return new String[]{};
    }

    /**
     * Package-private factory. The listener may be null, as in the tracking calls.
     */
    ChainLoader createLoader(ChainLoader.ChainListener listener, int adIndex, int interstitialStatus, String firstUrl, String secondUrl, boolean followRedirects) {
        return new ChainLoader(listener, adIndex, interstitialStatus,
                firstUrl, secondUrl, followRedirects);
    }

    @Override
    public void onLoadFailed(int adIndex, int interstitialStatus) {
        InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
    }

    @Override
    public void show(Activity activity, int interstitialStatus) {
        AdUtils.showInterstitialActivity(activity, instance, interstitialStatus);
    }

    @Override
    public void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException {
        // Both are reset so nothing from the previous ad remains while the chain loads.
        html = null;
        mraidInterstitial = null;
        // The ad request itself passes no second URL and does follow redirects.
        createLoader(this, adIndex, interstitialStatus,
                InterstitialAdStorage.adConfigs.get(adIndex).json.getString("url"), null, true).load();
    }

    @Override
    public void onLoaded(ChainResult chainResult, int adIndex, int interstitialStatus) {
        try {
            primaryUrl = chainResult.firstUrl;
            secondaryUrl = chainResult.secondUrl;
            tertiaryUrl = chainResult.thirdUrl;
            // A result without markup counts as a failure even though the chain finished.
            if (chainResult.markup != null) {
                html = chainResult.markup;
                mraidInterstitial = createMraidInterstitial(Appodeal.context, instance, adIndex, interstitialStatus,
                        null, 0L, chainResult.width, chainResult.height, true);
            } else {
                InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
            }
        } catch (Exception e) {
            // Any exception while building the interstitial is logged and reported as a failure.
            Appodeal.logError(e);
            InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
        }
    }

    @Override
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        this.activity = activity;
        ActivityTracker.register(this.activity);
        mraidInterstitial.show(this.activity);
        InterstitialAdStorage.getInstance().onAdShown(interstitialStatus, instance);
    }

    @Override
    public void onClick(int interstitialStatus) {
        // interstitialStatus goes into the loader's adIndex position and 0 into its status. For
        // example, after prepareTracking with chain URLs A, B and C, a click loads A with C as the
        // second URL.
        createLoader(null, interstitialStatus, 0,
                clickUrl, fallbackUrl, false).load();
    }

    @Override
    public void onImpression(int interstitialStatus) {
        // Impressions load the secondary URL with the click URL as the second URL: with chain URLs
        // A, B and C, that is B then A.
        createLoader(null, interstitialStatus, 0,
                impressionUrl, clickUrl, false).load();
    }

    @Override
    public InterstitialActivity getInterstitialActivity() {
        return activity;
    }

    // Moves the URLs of the loaded ad into the ones used for tracking
    @Override
    public void prepareTracking() {
        // Copies rather than clears, so the primary, secondary and tertiary fields keep their
        // values until the next onLoaded.
        clickUrl = primaryUrl;
        impressionUrl = secondaryUrl;
        fallbackUrl = tertiaryUrl;
    }
}

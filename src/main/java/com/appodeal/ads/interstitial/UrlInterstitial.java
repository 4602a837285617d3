/*
 * Interstitial that reads a url and a required size from the stored config, fetches the markup
 * from that url with UrlBannerNetwork, and shows it in an MRAID interstitial of the config size.
 * requestAd clears the previous interstitial, saves width and height in fields and starts the
 * loader. onLoaded, called back by that loader, saves the reported user agent to the shared
 * NetworkConfig if none is set, and builds the interstitial from the saved size. show opens the
 * activity and showInActivity then draws the ad.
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
import com.appodeal.ads.networks.NetworkConfig;
import com.appodeal.ads.networks.UrlBannerNetwork;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which delegates to a {@link MRAIDInterstitial} to display content fetched from a URL.
 *
 */
public class UrlInterstitial extends InterstitialAd implements UrlBannerNetwork.BannerCallback {
    private static InterstitialAdLoader instance;
    
    /**
     * Kept between requestAd and onLoaded because the loader callback carries only the markup and
     * the user agent.
     */
    private int width;
    private int height;
    
    private MRAIDInterstitial mraidInterstitial;

    private InterstitialActivity activity;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new UrlInterstitial();
            }
            instance = new InterstitialAdLoader(name, defaultActivities(), interstitial);
        }
        return instance;
    }
    
    private static String[] defaultActivities() {
        return new String[]{};
    }

    @Override
    public void show(Activity activity, int interstitialStatus) {
        AdUtils.showInterstitialActivity(activity, instance, interstitialStatus);
    }

    @Override
    public void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException {
        // Cleared so the previous ad's interstitial is not reused while the new markup loads.
        mraidInterstitial = null;
        String url = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("url");
        // Unlike the URL banner, width and height have no defaults. A missing key throws
        // JSONException and a non-numeric value throws NumberFormatException.
        width = Integer.parseInt(InterstitialAdStorage.adConfigs.get(adIndex).json.getString("width"));
        height = Integer.parseInt(InterstitialAdStorage.adConfigs.get(adIndex).json.getString("height"));

        createUrlLoader(adIndex, interstitialStatus, url).load();
    }

    /**
     * Reuses the banner URL loader, passing interstitialStatus where the banner passes its slot.
     */
    UrlBannerNetwork createUrlLoader(int adIndex, int interstitialStatus, String url) {
        return new UrlBannerNetwork(this, adIndex, interstitialStatus, url,
                NetworkConfig.userAgent);
    }

    @Override
    public void onLoaded(Pair<String, String> markupAndUserAgent, int adIndex, int interstitialStatus) {
        // Same rule as the URL banner: the reported user agent is stored only while none is set.
        if (NetworkConfig.userAgent == null && markupAndUserAgent.second != null) {
            NetworkConfig.userAgent = markupAndUserAgent.second;
        }
        html = markupAndUserAgent.first;
        // Uses the application context because the activity from requestAd is not kept.
        mraidInterstitial = createMraidInterstitial(Appodeal.context, instance, adIndex, interstitialStatus,
                null, 0L, width, height, true);
    }

    @Override
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        this.activity = activity;
        ActivityTracker.register(this.activity);
        // Requires onLoaded to have built the interstitial for the current request.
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

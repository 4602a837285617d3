package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ActivityTracker;
import com.appodeal.ads.networks.ProxyInterstitialNetwork;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which fetches its content through a {@link ProxyInterstitialNetwork}.
 * With a speed limit of -1 the ad is only requested when the connection check passes.
 *
 */
public class SpeedLimitInterstitial extends InterstitialAd implements ProxyInterstitialNetwork.ProxyInterstitialCallback {
    private static InterstitialAdLoader instance;
    
    private MRAIDInterstitial mraidInterstitial;
    
    private InterstitialActivity activity;
    /**
     * Lazily creates one shared loader for this class. Later calls return it and ignore their
     * arguments. The interstitial inside is null when the required classes are missing.
     */
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new SpeedLimitInterstitial();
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
        // Dropped first, so the previous ad's interstitial is not kept while the new request is in
        // flight.
        mraidInterstitial = null;
        String url = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("url");
        // Defaults to 100 when absent.
        Integer speedLimit = InterstitialAdStorage.adConfigs.get(adIndex).json.optInt("speed_limit", 100);

        // A limit of -1 without Wi-Fi fails at once, without any request. Every other value,
        // including -1 on Wi-Fi, is handed to the loader.
        if (speedLimit == -1 && !AdUtils.getNetworkInfo(activity).wifi) {
            InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
        } else {
            createLoader(activity, adIndex, interstitialStatus, url, speedLimit).load();
        }
    }

    ProxyInterstitialNetwork createLoader(Activity activity, int adIndex, int interstitialStatus, String url, int speedLimit) {
        return new ProxyInterstitialNetwork(activity, this, adIndex,
                interstitialStatus, url, speedLimit);
    }

    @Override
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        this.activity = activity;
        ActivityTracker.register(this.activity);
        // Requires onLoaded to have built the interstitial; there is no null check here.
        mraidInterstitial.show(this.activity);
        InterstitialAdStorage.getInstance().onAdShown(interstitialStatus, instance);
    }

    @Override
    public void onLoaded(String adHTML, int adIndex, int interstitialStatus) {
        try {
            html = adHTML;
            // The size is fixed at 320x480 whatever the markup holds. The last flag is false,
            // where the other interstitials here pass true.
            mraidInterstitial = createMraidInterstitial(Appodeal.context, instance, adIndex,
                    interstitialStatus, null, 0L, 320, 480, false);
        } catch (Exception e) {
            Appodeal.logError(e);
            InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
        }
    }

    @Override
    public void onLoadFailed(int adIndex, int interstitialStatus) {
        InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
    }

    @Override
    public InterstitialActivity getInterstitialActivity() {
        return activity;
    }
}

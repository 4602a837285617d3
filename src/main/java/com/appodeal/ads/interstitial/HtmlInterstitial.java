/*
 * Interstitial whose HTML, size and optional notify URL come straight from the stored ad config.
 * requestAd therefore builds the MRAID interstitial immediately, with no network fetch. show fires
 * the notify URL when there is one, then asks AdUtils to open the interstitial activity.
 * showInActivity registers that activity and shows the ad. Both show steps rely on requestAd
 * having already run on the shared instance.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ActivityTracker;
import com.appodeal.ads.utils.TrackingExecutor;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which delegates to a {@link MRAIDInterstitial} to display given HTML content.
 */
public class HtmlInterstitial extends InterstitialAd {
    /**
     * Lazily created shared loader that wraps this interstitial, or null when the required classes
     * are absent.
     */
    private static InterstitialAdLoader instance;
    
    private String notifyUrl;
    
    private MRAIDInterstitial mraidInterstitial;
    
    private InterstitialActivity activity;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new HtmlInterstitial();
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
        // Empty when the config had no nurl. Otherwise the notify request is queued before the
        // activity opens.
        if (!notifyUrl.isEmpty()) {
            AdUtils.sendRequest(notifyUrl, TrackingExecutor.executor);
        }
        AdUtils.showInterstitialActivity(activity, instance, interstitialStatus);
    }

    @Override
    public void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException {
        html = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("html");

        // Width and height are stored as strings and parsed here. A non-numeric value throws
        // NumberFormatException out of requestAd.
        int width = Integer.parseInt(InterstitialAdStorage.adConfigs.get(adIndex).json.getString("width"));
        int height = Integer.parseInt(InterstitialAdStorage.adConfigs.get(adIndex).json.getString("height"));
        notifyUrl = InterstitialAdStorage.adConfigs.get(adIndex).json.optString("nurl");
        // Unlike the HTML banner, no size limit is checked or scaled. The config size is used as
        // given.
        mraidInterstitial = createMraidInterstitial(activity, instance, adIndex, interstitialStatus,
                null, 0L, width, height, true);
    }

    @Override
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        this.activity = activity;
        ActivityTracker.register(this.activity);
        // If no interstitial was built, the activity is still registered but nothing is shown and
        // no impression is reported.
        if (mraidInterstitial != null) {
            mraidInterstitial.show(this.activity);
            InterstitialAdStorage.getInstance().onAdShown(interstitialStatus, instance);
        }
    }

    @Override
    public InterstitialActivity getInterstitialActivity() {
        return activity;
    }

    @Override
    public boolean isHtmlAd() {
        return true;
    }
}

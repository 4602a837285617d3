/*
 * Interstitial that hands loading and showing to the InMobi SDK. requestAd initialises the SDK
 * with the config's acc_id and builds an InMobiInterstitial for the numeric placement_id. Its
 * listener carries the shared loader, index and status, so load results reach storage through that
 * listener rather than through this class. The ad is tagged with partner extras before loading.
 * show displays the ad only once InMobi reports it ready, copying its content into html first.
 * Consent and SDK version queries go to InMobiHelper.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.InMobiHelper;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * An {@link InterstitialAd} which delegates to Inmobi's SDK to fetch an interstitial ad.
 *
 */
public class InMobiInterstitialAd extends InterstitialAd {
    private static InterstitialAdLoader instance;
    
    private InMobiInterstitial inMobiInterstitial;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new InMobiInterstitialAd();
                // The network name is set on the ad object only when the object is created.
                interstitial.setNetworkName(name);
            }
            instance = new InterstitialAdLoader(name, requiredActivities(), interstitial);
        }
        return instance;
    }
    
    /**
     * Lists the InMobi activity class name that is passed to the loader.
     */
    private static String[] requiredActivities() {
        return new String[]{"com.inmobi.rendering.InMobiAdActivity"};
    }

    @Override
    public void show(Activity activity, int interstitialStatus) {
        // Does nothing if the ad is not ready. show must follow requestAd, because
        // inMobiInterstitial is null before then.
        if (inMobiInterstitial.isReady()) {
            html = InMobiHelper.getContent(inMobiInterstitial);
            inMobiInterstitial.show();
        }
    }

    @Override
    public void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException {
        String accId = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("acc_id");
        String placementId = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("placement_id");
        // The SDK and the helper are both initialised on every request, before the ad object is
        // created.
        InMobiSdk.init(activity, accId);
        InMobiHelper.init(activity);

        // placement_id is a string in the config and is parsed to long. A non-numeric value throws
        // NumberFormatException.
        inMobiInterstitial = new InMobiInterstitial(activity, Long.parseLong(placementId),
                new InMobiInterstitialListener(instance, adIndex, interstitialStatus));

        // The extras tag the request with a tp value and the Appodeal SDK version.
        Map<String, String> map = new HashMap<>();
        map.put("tp", "c_appodeal");
        map.put("tp-ver", Appodeal.getVersion());
        inMobiInterstitial.setExtras(map);
        inMobiInterstitial.load();
    }

    @Override
    public void setConsent(boolean consent) {
        InMobiHelper.setConsent(consent);
    }

    @Override
    public String getSdkVersion() {
        return InMobiHelper.getSdkVersion();
    }

    @Override
    public String getReceiverClassName() {
        return "com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver";
    }
}

package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.appodeal.ads.adapters.FlurryBannerAdapter;
import com.appodeal.ads.adapters.HtmlBannerAd;
import com.appodeal.ads.adapters.InMobiBannerAdapter;
import com.appodeal.ads.adapters.MraidChainAdapter;
import com.appodeal.ads.adapters.MraidFrequencyAdapter;
import com.appodeal.ads.adapters.MraidImageAdapter;
import com.appodeal.ads.adapters.MraidSpeedLimitAdapter;
import com.appodeal.ads.adapters.MraidUrlAdapter;
import com.appodeal.ads.adapters.MyTargetBannerAdapter;
import com.appodeal.ads.adapters.UrlBannerAd;
import com.appodeal.ads.interstitial.DimensionedInterstitial;
import com.appodeal.ads.interstitial.HtmlInterstitial;
import com.appodeal.ads.interstitial.ImageInterstitial;
import com.appodeal.ads.interstitial.InMobiInterstitialAd;
import com.appodeal.ads.interstitial.SpeedLimitInterstitial;
import com.appodeal.ads.interstitial.TrackedInterstitial;
import com.appodeal.ads.interstitial.UrlInterstitial;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The SDK's entry: {@link #initialize} asks the ad server for the waterfalls of the app key,
 * {@link #showBanner} shows the first banner of the waterfall that loads in the app's container,
 * {@link #showInterstitial} the first interstitial that loads.
 */
public class Appodeal {
    static final String TAG = "Appodeal";
    private static final String VERSION = "2.1.4";
    private static final String MRAID = "org.nexage.sourcekit.mraid.MRAIDView";
    private static final String MRAID_INTERSTITIAL = "org.nexage.sourcekit.mraid.MRAIDInterstitial";

    /**
     * Set by initialize; requestWaterfall and the banner size helpers read it, so initialize must
     * run first.
     */
    public static Context context;
    /**
     * Each show call replaces it with the activity it was given.
     */
    public static Activity activity;
    public static boolean consent;
    private static String appKey;

    public static void initialize(Activity activity, String appKey, boolean consent) {
        Appodeal.activity = activity;
        Appodeal.context = activity.getApplicationContext();
        Appodeal.appKey = appKey;
        Appodeal.consent = consent;
        // Both waterfalls are asked for at once. Each starts loading only after its own answer has
        // arrived.
        AdStorage.getInstance().requestWaterfall();
        InterstitialAdStorage.getInstance().requestWaterfall();
    }

    public static void showBanner(Activity activity, ViewGroup container) {
        Appodeal.activity = activity;
        AdStorage.getInstance().show(activity, container);
    }

    public static void showInterstitial(Activity activity) {
        Appodeal.activity = activity;
        InterstitialAdStorage.getInstance().show(activity);
    }

    /** Asks the ad server for the waterfall of one ad type; its requests fill the list on the main thread
     * (none when the request fails). */
    static void requestWaterfall(String type, List<AdRequest> requests, WaterfallReceiver receiver) {
        // E.g. <server>get?app_key=…&type=banner&package=…&sdk=2.1.4.
        String url = Uri.parse(getServer() + "get").buildUpon()
                .appendQueryParameter("app_key", appKey)
                .appendQueryParameter("type", type)
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("sdk", VERSION).build().toString();
        // The request runs on an io thread. The list is filled and the receiver called on the main
        // thread.
        Single.fromCallable(() -> new JSONObject(AdUtils.request(url, null, true, null)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterfall -> {
                    JSONArray ads = waterfall.optJSONArray("ads");
                    // A missing ads array leaves the list empty.
                    for (int i = 0; ads != null && i < ads.length(); i++) {
                        // Every request gets the waterfall's segment_id, or 0 when it is absent.
                        requests.add(new AdRequest(ads.optJSONObject(i), waterfall.optInt("segment_id")));
                    }
                    receiver.onWaterfall(waterfall);
                }, e -> {
                    logError(e);
                    // On failure the receiver still runs with an empty answer, so a pending show
                    // ends with nothing loaded instead of waiting.
                    receiver.onWaterfall(new JSONObject());
                });
    }

    interface WaterfallReceiver {
        void onWaterfall(JSONObject waterfall);
    }

    public static String getServer() {
        // Keep this ending in "/": requestWaterfall appends "get" to it directly.
        return System.getProperty("appodeal.server", "https://api.appodeal.example/");
    }

    /** The banner network a request of the waterfall names; its adapter is null when its SDK is missing. */
    static AdNetworkInstance getBannerNetwork(String name) {
        // A null name throws here. The storage passes optString, which gives "" for a missing
        // network, so that lands in default.
        switch (name) {
            case "flurry":
                return FlurryBannerAdapter.getInstance(name, new String[]{"com.flurry.android.FlurryAgent", "com.flurry.android.ads.FlurryAdBanner"});
            case "inmobi":
                return InMobiBannerAdapter.getInstance(name, new String[]{"com.inmobi.sdk.InMobiSdk", "com.inmobi.ads.InMobiBanner"});
            case "mytarget":
                return MyTargetBannerAdapter.getInstance(name, new String[]{"com.my.target.ads.MyTargetView"});
            case "html":
                return HtmlBannerAd.getInstance(name, new String[]{MRAID});
            case "url":
                return UrlBannerAd.getInstance(name, new String[]{MRAID});
            case "mraid":
                return MraidFrequencyAdapter.getInstance(name, new String[]{MRAID});
            case "mraid_chain":
                return MraidChainAdapter.getInstance(name, new String[]{MRAID});
            case "mraid_image":
                return MraidImageAdapter.getInstance(name, new String[]{MRAID});
            case "mraid_proxy":
                return MraidSpeedLimitAdapter.getInstance(name, new String[]{MRAID});
            case "mraid_url":
                return MraidUrlAdapter.getInstance(name, new String[]{MRAID});
            default:
                return null;
        }
    }

    /** The interstitial network a request of the waterfall names; its ad is null when its SDK is missing. */
    static InterstitialAdLoader getInterstitialNetwork(String name) {
        // String.valueOf turns a null name, such as an intent without the extra, into "null",
        // which falls to default.
        switch (String.valueOf(name)) {
            case "html":
                return HtmlInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "url":
                return UrlInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "image":
                return ImageInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "tracked":
                return TrackedInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "proxy":
                return SpeedLimitInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "dimensioned":
                return DimensionedInterstitial.getInstance(name, new String[]{MRAID_INTERSTITIAL});
            case "inmobi":
                return InMobiInterstitialAd.getInstance(name, new String[]{"com.inmobi.sdk.InMobiSdk", "com.inmobi.ads.InMobiInterstitial"});
            default:
                return null;
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    static boolean isLogEnabled() {
        // Adapter debug logging follows the log level set for the Appodeal tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logError(Throwable throwable) {
        // String.valueOf gives "null" for an exception without a message.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}

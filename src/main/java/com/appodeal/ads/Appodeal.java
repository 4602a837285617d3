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

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The SDK's entry: {@link #initialize} asks the ad server for the waterfalls of the app key,
 * {@link #showBanner} shows the first banner of the waterfall that loads in the app's container.
 */
public class Appodeal {
    static final String TAG = "Appodeal";
    private static final String VERSION = "2.1.4";
    private static final String MRAID = "org.nexage.sourcekit.mraid.MRAIDView";

    public static Context context;
    public static Activity activity;
    public static boolean consent;
    private static String appKey;

    public static void initialize(Activity activity, String appKey, boolean consent) {
        Appodeal.activity = activity;
        Appodeal.context = activity.getApplicationContext();
        Appodeal.appKey = appKey;
        Appodeal.consent = consent;
        AdStorage.getInstance().requestWaterfall();
    }

    public static void showBanner(Activity activity, ViewGroup container) {
        Appodeal.activity = activity;
        AdStorage.getInstance().show(activity, container);
    }

    /** Asks the ad server for the waterfall of one ad type; the receiver gets it on the main thread. */
    static void requestWaterfall(String type, WaterfallReceiver receiver) {
        String url = Uri.parse(getServer() + "get").buildUpon()
                .appendQueryParameter("app_key", appKey)
                .appendQueryParameter("type", type)
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("sdk", VERSION).build().toString();
        Single.fromCallable(() -> new JSONObject(AdUtils.request(url, null, true, null)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(receiver::onWaterfall, Appodeal::logError);
    }

    interface WaterfallReceiver {
        void onWaterfall(JSONObject waterfall);
    }

    public static String getServer() {
        return System.getProperty("appodeal.server", "https://api.appodeal.example/");
    }

    /** The banner network a request of the waterfall names; its adapter is null when its SDK is missing. */
    static AdNetworkInstance getBannerNetwork(String name) {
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

    public static String getVersion() {
        return VERSION;
    }

    static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}

/*
 * Interstitial that requests a single image ad using the ssp token, app key, app id, size and
 * floor price from the stored config, then wraps the returned image in generated MRAID HTML.
 * requestAd only starts an ImageInterstitialNetwork. onLoaded reads image_url, w, h, target_url
 * and optional tracker arrays from the response, builds the page with buildHtml and creates the
 * interstitial. The page fires impression trackers once the ad is viewable, and fires click
 * trackers and opens the target link when tapped. Showing takes two steps: show opens the activity
 * and showInActivity draws the ad.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.InterstitialAd;
import com.appodeal.ads.InterstitialAdLoader;
import com.appodeal.ads.InterstitialAdStorage;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.ActivityTracker;
import com.appodeal.ads.networks.ImageInterstitialNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

/**
 * An {@link InterstitialAd} which displays {@link MRAIDInterstitial} containing a single
 * image provided by this network's exchange.
 *
 */
public class ImageInterstitial extends InterstitialAd implements ImageInterstitialNetwork.ImageInterstitialCallback {
    /**
     * Lazily created shared loader. It wraps this interstitial, or null when the required classes
     * are missing.
     */
    private static InterstitialAdLoader instance;
    
    private MRAIDInterstitial mraidInterstitial;
    
    private InterstitialActivity activity;
    public static InterstitialAdLoader getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            InterstitialAd interstitial = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                interstitial = new ImageInterstitial();
            }
            instance = new InterstitialAdLoader(name, defaultActivities(), interstitial);
        }
        return instance;
    }
    
    private static String[] defaultActivities() {
        return new String[]{};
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
        String sspToken = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("ssp_token");
        // place_id is optional and becomes an empty string when absent. The other ids are
        // required, and a missing one throws JSONException out of requestAd.
        String placeId = InterstitialAdStorage.adConfigs.get(adIndex).json.optString("place_id");
        String appKey = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("app_key");
        String appId = InterstitialAdStorage.adConfigs.get(adIndex).json.getString("app_id");
        // w and h must be integers in the config. The boxed values are unboxed again when passed
        // to createImageLoader.
        Integer w = InterstitialAdStorage.adConfigs.get(adIndex).json.getInt("w");
        Integer h = InterstitialAdStorage.adConfigs.get(adIndex).json.getInt("h");
        // A missing floor_price defaults to 0, and the double is narrowed to float.
        Float floorPrice = (float) InterstitialAdStorage.adConfigs.get(adIndex).json.optDouble("floor_price", 0);

        createImageLoader(activity, adIndex,
                interstitialStatus, sspToken, placeId, w, h, floorPrice, appKey, appId).load();
    }

    /**
     * Package-private factory. This object is the callback, so the result arrives in onLoaded or
     * onLoadFailed.
     */
    ImageInterstitialNetwork createImageLoader(Activity activity, int adIndex, int interstitialStatus, String sspToken, String placeId, int width, int height, float floorPrice, String appKey, String appId) {
        return new ImageInterstitialNetwork(activity, this, adIndex,
                interstitialStatus, sspToken, 1, placeId, width, height, floorPrice,
                appKey, appId, 0);
    }

    @Override
    public void onLoaded(JSONObject jsonObject, int adIndex, int interstitialStatus, int requestType) {
        try {
            String imageUrl = jsonObject.getString("image_url");
            // An empty image_url is reported as a failure before any HTML is built.
            if (imageUrl.isEmpty()) {
                InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
                return;
            }

            // The interstitial is sized from the response's own w and h, not from the config size
            // sent in requestAd.
            int w = jsonObject.getInt("w");
            int h = jsonObject.getInt("h");
            String targetUrl = jsonObject.getString("target_url");
            JSONArray jsonArray = jsonObject.optJSONArray("click_trackers");
            // A missing tracker array becomes the JSON text [], so the page script always has an
            // array to iterate.
            String clickTrackers = "[]";
            if (jsonArray != null) {
                clickTrackers = jsonArray.toString();
            }

            jsonArray = jsonObject.optJSONArray("imp_trackers");
            String impressionTrackers = "[]";
            if (jsonArray != null) {
                impressionTrackers = jsonArray.toString();
            }

            html = buildHtml(
                    imageUrl,
                    targetUrl,
                    impressionTrackers,
                    clickTrackers
            );

            // Uses the application context because the activity from requestAd is not kept.
            mraidInterstitial = createMraidInterstitial(Appodeal.context, instance, adIndex,
                    interstitialStatus, null, 0L, w, h, true);
        } catch (JSONException e) {
            Appodeal.logError(e);
            InterstitialAdStorage.getInstance().onAdFailedToLoad(adIndex, interstitialStatus, instance);
        }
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
    public InterstitialActivity getInterstitialActivity() {
        return activity;
    }
    
    /**
     * Builds the page by replacing four placeholders in a fixed template. The tracker arrays go in
     * as raw JSON array literals, the target link as a quoted JavaScript string via
     * JSONObject.quote, and the image link HTML-escaped for the src attribute, so a&b becomes
     * a&amp;b.
     */
    private String buildHtml(
            final String imageLink,
            final String targetLink,
            final String impressionTrackers,
            final String clickTrackers
    ) {
        // The script waits for MRAID's ready event if still loading, then sends impressions once
        // the ad is viewable. A tap first sends any unsent impression, then sends the click
        // trackers and opens the target link. Each tracker fires through a hidden img, and the
        // impressionTracked and clickTracked flags stop either set from firing twice.
        return
        ("<script src='mraid.js'></script>" +
        " " +
        "<script>" +
        " var impressionTrackers = {%impressionTrackers%};" +
        " var clickTrackers = {%clickTrackers%};" +
        " var targetLink = {%targetLink%};" +
        " var impressionTracked = false;" +
        " var clickTracked = false; "+
        " var trackClick = function() {" +
        " sendClicks();" +
        " mraid.open(targetLink);" +
        " }; " +
        " var showAd = function(){" +
        " mraid.removeEventListener('ready', showAd);" +
        " if (mraid.isViewable()) {" +
        " sendImpression();" +
        " } else {" +
        " mraid.addEventListener('viewableChange', trackViewableChange);" +
        " }" +
        " }; " +
        " var trackViewableChange = function(viewable) {" +
        " if (viewable) {" +
        " mraid.removeEventListener('viewableChange', trackViewableChange);" +
        " sendImpression();" +
        " }" +
        " }; " +
        " var sendClicks = function() {" +
        " if (!impressionTracked) {" +
        " sendImpression();" +
        " }" +
        " if (!clickTracked) {" +
        " var hiddenSpan = document.createElement('span');" +
        " hiddenSpan.style.display = 'none';" +
        " clickTrackers.forEach(function (tracker) {" +
        " var img = document.createElement('img');" +
        " img.src = tracker;" +
        " hiddenSpan.appendChild(img);" +
        " document.body.appendChild(hiddenSpan);" +
        " });" +
        " clickTracked = true;" +
        " }" +
        " }; " +
        " var sendImpression = function() {" +
        " if (!impressionTracked) {" +
        " var hiddenSpan = document.createElement('span');" +
        " hiddenSpan.style.display = 'none';" +
        " impressionTrackers.forEach(function (tracker) {" +
        " var img = document.createElement('img');" +
        " img.src = tracker;" +
        " hiddenSpan.appendChild(img);" +
        " document.body.appendChild(hiddenSpan);" +
        " });" +
        " impressionTracked = true;" +
        " }" +
        " }; " +
        " if (mraid.getState() === 'loading') {" +
        " mraid.addEventListener('ready', showAd);" +
        " } else {" +
        " showAd();" +
        " }" +
        " </script>" +
        " <img " +
        "style='height: 100%; width: auto;' " +
        "src='{%imageLink%}' " +
        "onclick='trackClick()'>")
                .replace("{%impressionTrackers%}", impressionTrackers)
                .replace("{%clickTrackers%}", clickTrackers)
                .replace("{%targetLink%}", JSONObject.quote(targetLink))
                .replace("{%imageLink%}", TextUtils.htmlEncode(imageLink))
                ;
    }
}

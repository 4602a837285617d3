package com.appodeal.ads.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.ImageInterstitialNetwork;
import com.appodeal.ads.networks.ImageInterstitialNetwork.ImageInterstitialCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Builds an MRAID image banner from the image URL, target link and tracker lists that the loader
 * returns.
 */
public class MraidImageAdapter extends AdNetworkAdapter implements ImageInterstitialCallback {
    private static AdNetworkInstance sharedInstance;
    private MRAIDView mraidView;

    /**
     * Builds MRAID markup that shows the image, opens the target link on click
     * and fires the impression and click trackers.
     */
    private String buildMraidMarkup(String imageUrl, String target, String impressionTrackers, String clickTrackers) {
//language=HTML
        return "<script src='mraid.js'></script> <script> " +
            "var impressionTrackers = " + impressionTrackers + "; var clickTrackers = " + clickTrackers + "; var targetLink = " + JSONObject.quote(target) + "; var impressionTracked = false; var clickTracked = false;  " +
            "var trackClick = function() { sendClicks(); mraid.open(targetLink); };  " +
            "var showAd = function(){ mraid.removeEventListener('ready', showAd); if (mraid.isViewable()) { sendImpression(); } else { mraid.addEventListener('viewableChange', trackViewableChange); } };  " +
            "var trackViewableChange = function(viewable) { if (viewable) { mraid.removeEventListener('viewableChange', trackViewableChange); sendImpression(); } };  " +
            "var sendClicks = function() { if (!impressionTracked) { sendImpression(); } if (!clickTracked) { var hiddenSpan = document.createElement('span'); hiddenSpan.style.display = 'none'; clickTrackers.forEach(function (tracker) { var img = document.createElement('img'); img.src = tracker; hiddenSpan.appendChild(img); document.body.appendChild(hiddenSpan); }); clickTracked = true; } };  " +
            "var sendImpression = function() { if (!impressionTracked) { var hiddenSpan = document.createElement('span'); hiddenSpan.style.display = 'none'; impressionTrackers.forEach(function (tracker) { var img = document.createElement('img'); img.src = tracker; hiddenSpan.appendChild(img); document.body.appendChild(hiddenSpan); }); impressionTracked = true; } };  " +
            "if (mraid.getState() === 'loading') { mraid.addEventListener('ready', showAd); } else { showAd(); } </script> " +
            "<img style='height: 100%; width: auto;' src='" + TextUtils.htmlEncode(imageUrl) + "' onclick='trackClick()'>";
    }

    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adAdapter = new MraidImageAdapter();
            }
            sharedInstance = new AdNetworkInstance(name, adAdapter);
        }
        return sharedInstance;
    }

    /**
     * The two zero arguments are fixed here and are not read from the request.
     */
    ImageInterstitialNetwork createLoader(Activity activity, int id, int slot, String sspToken,
                                          String placementId, int requestWidth, int requestHeight, float floorPrice,
                                          String appKey, String appId) {
        return new ImageInterstitialNetwork(activity, this, id, slot, sspToken, 0, placementId, requestWidth, requestHeight, floorPrice, appKey, appId, 0);
    }

    @Override
    public void onLoadFailed(int id, int slot) {
        AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        String token = AdStorage.requests.get(id).json.getString("ssp_token");
        // place_id is optional and becomes an empty string when missing; floor_price defaults to
        // 0.
        String placementId = AdStorage.requests.get(id).json.optString("place_id");
        String appKey = AdStorage.requests.get(id).json.getString("app_key");
        String appId = AdStorage.requests.get(id).json.getString("app_id");
        // getInt throws JSONException when w or h is missing or not a number.
        Integer requestWidth = AdStorage.requests.get(id).json.getInt("w");
        Integer requestHeight = AdStorage.requests.get(id).json.getInt("h");
        float floorPrice = (float) AdStorage.requests.get(id).json.optDouble("floor_price", 0);
        createLoader(activity, id, slot, token, placementId, requestWidth, requestHeight, floorPrice, appKey, appId).load();
    }

    @Override
    protected void destroyView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public void onLoaded(JSONObject json, int id, int slot, int requestType) {
        try {
            // A missing image_url throws and fails through the catch; an empty one fails right
            // below.
            String imageUrl = json.getString("image_url");
            if (imageUrl.isEmpty()) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
                return;
            }
            int width;
            // Integer division: 728/90 gives 8 and 320/50 gives 6, so any ratio from 8 up to just
            // under 9 takes 728x90, and every other ratio gets 320x50.
            if (json.getInt("w") / json.getInt("h") == 8) { //account 728x90 images
                width = 728;
                height = 90;
            } else {
                width = 320;
                height = 50;
            }
            // A missing target_url throws and fails the load through the catch below.
            String targetUrl = json.getString("target_url");
            JSONArray jsonClickTrackers = json.optJSONArray("click_trackers");
            // Trackers default to an empty JSON array, so the script's forEach still runs and
            // sends nothing.
            String clickTrackers = jsonClickTrackers != null ? jsonClickTrackers.toString() : "[]";
            JSONArray jsonImpressionTrackers = json.optJSONArray("imp_trackers");
            String impressionTrackers = jsonImpressionTrackers != null ? jsonImpressionTrackers.toString() : "[]";
            // Trackers go in as JSON array literals and the target as a quoted JS string; the
            // image URL is HTML-encoded for its attribute.
            markup = buildMraidMarkup(imageUrl, targetUrl, impressionTrackers, clickTrackers);
            // The size passed here is the fixed one chosen above, not the w and h reported for the
            // image.
            mraidView = createMraidView(Appodeal.context, sharedInstance, id, slot, null, 0, width, height, true);
            mraidView.load();
        } catch (JSONException e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        }

    }

    @Override
    public ViewGroup getView() {
        return mraidView;
    }
}

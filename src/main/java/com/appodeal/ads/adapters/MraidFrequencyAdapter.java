package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.FrequencyLoader;
import com.appodeal.ads.networks.FrequencyLoader.FrequencyListener;
import com.appodeal.ads.utils.frequency.FrequencyLimit;

import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Shows MRAID content from inline html or from markup fetched at mraid_url, optionally gated by a
 * frequency limit.
 */
public class MraidFrequencyAdapter extends AdNetworkAdapter implements FrequencyListener {
    private static AdNetworkInstance sharedInstance;
    private MRAIDView mraidView;
    private String packageName;
    private long expiry;
    private boolean preload;
    private String baseUrl;
    private FrequencyLimit frequencyLimiter;
    private int width;
    private boolean tag;

    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new MraidFrequencyAdapter();
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    FrequencyLoader createLoader(int id, int slot, String url) {
        return new FrequencyLoader(this, id, slot, url);
    }

    @Override
    public void onLoadFailed(int id, int slot) {
        AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        // Missing keys fall back to defaults: preload true, base_url null, tag false, expiry 0.
        JSONObject freq = AdStorage.requests.get(id).json.optJSONObject("freq");
        packageName = AdStorage.requests.get(id).json.optString("package");
        expiry = AdStorage.requests.get(id).json.optLong("expiry");
        preload = AdStorage.requests.get(id).json.optBoolean("preload", true);
        baseUrl = AdStorage.requests.get(id).json.optString("base_url", null);
        tag = AdStorage.requests.get(id).json.optBoolean("tag");
        if (freq != null) {
            frequencyLimiter = createFrequencyLimit(activity, freq, packageName);
            // Over the limit, the request is cancelled as well as failed, and the limiter is
            // dropped so getView counts no show.
            if (!frequencyLimiter.checkLimit(activity)) {
                frequencyLimiter = null;
                AdStorage.requests.get(id).cancel();
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
                return;
            }
        } else {
            frequencyLimiter = null;
        }
        // optString returns an empty string for a missing key, so the checks below test for empty
        // and for a single space as well as null.
        markup = AdStorage.requests.get(id).json.optString("html");
        String mraidUrl = AdStorage.requests.get(id).json.optString("mraid_url");
        if (AdStorage.requests.get(id).json.optBoolean("top", false)) {
            mraidUrl = AdUtils.resolveUrl(activity, mraidUrl);
        }
        // Fails only when neither html nor mraid_url holds content.
        if ((markup == null || markup.isEmpty() || markup.equals(" ")) && (mraidUrl == null || mraidUrl.isEmpty() || mraidUrl.equals(" "))) {
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
            return;
        }
        // getString accepts numeric or string JSON values; parseInt throws NumberFormatException
        // on text that is not an integer.
        width = Integer.parseInt(AdStorage.requests.get(id).json.getString("width"));
        height = Integer.parseInt(AdStorage.requests.get(id).json.getString("height"));

        // scale oversized creatives down to a height of 50
        if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
            // Width is scaled before height is overwritten, using integer math: 600x100 becomes
            // 50*600/100 = 300, giving 300x50.
            width = 50 * width / height;
            height = 50;
            // A creative that is still too wide after scaling fails.
            if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
                return;
            }
        }
        // With no html, the markup arrives later in onLoaded.
        if (markup == null || markup.isEmpty() || markup.equals(" ")) {
            createLoader(id, slot, mraidUrl).load();
        } else {
            mraidView = createMraidView(activity, sharedInstance, id, slot, packageName, expiry, width, height, preload, frequencyLimiter, baseUrl, tag);
            mraidView.load();
        }
    }

    @Override
    public void destroyView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public void onLoaded(String markup, int id, int slot, String location) {
        try {
            this.markup = markup;
            // Uses the fields saved in load, since this callback receives only the markup and ids.
            mraidView = createMraidView(Appodeal.context, sharedInstance, id, slot, packageName, expiry, width, height, preload, frequencyLimiter, baseUrl, tag);
            mraidView.load();
        } catch (Exception e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        }
    }

    @Override
    public void trackFinish() {
        if (mraidView != null) {
            mraidView.trackAppodealXFinish();
        }
    }

    @Override
    public ViewGroup getView() {
        // Each getView call counts as one show for the limiter.
        if (frequencyLimiter != null) {
            frequencyLimiter.onShown(Appodeal.activity);
        }
        String segmentId = "";
        if (!AdStorage.requests.isEmpty()) {
            // The segment id comes from the most recent request, not necessarily the one this view
            // was loaded for.
            AdRequest adRequest = AdStorage.requests.get(AdStorage.requests.size() - 1);
            segmentId = adRequest != null ? String.valueOf(adRequest.placementId) : "";
        }
        String placementId = AdStorage.placement != null ? String.valueOf(AdStorage.placement.getId()) : "";
        if (mraidView != null) {
            mraidView.setSegmentAndPlacement(segmentId, placementId);
            mraidView.show();
        }
        return mraidView;
    }

    @Override
    public int getWidth() {
        // Converts the stored dp width to pixels for the current activity.
        return Math.round(width * AdUtils.getDensity(Appodeal.activity));
    }

    @Override
    public boolean isAutoCache() {
        return true;
    }
}

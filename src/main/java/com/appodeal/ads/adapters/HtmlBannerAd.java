/*
 * Banner adapter that reads HTML markup, a size and an optional notify URL from the stored request
 * at adIndex, and shows the markup in an MRAID view. An ad too big for the slot is first shrunk to
 * a height of 50 with the same aspect ratio, and fails only if it still does not fit. load must
 * run before getView, which returns the view built during load and fires the notify URL each time
 * the view is fetched. One adapter is shared through the static instance, so its fields hold
 * whatever the latest load wrote.
 */
package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.utils.TrackingExecutor;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * An {@link AdNetworkAdapter} which delegates to a {@link MRAIDView} to display given HTML content.
 */
public class HtmlBannerAd extends AdNetworkAdapter {
    /**
     * Created lazily by getInstance and then reused. Storage and MRAID callbacks receive it to
     * identify this network.
     */
    private static AdNetworkInstance instance;
    
    private String notifyUrl;
    private MRAIDView mraidView;
    
    private int width;
    public static AdNetworkInstance getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            AdNetworkAdapter adapter = null;
            // Without the required classes the instance is still created, but its adapter is null.
            if (AdUtils.hasClasses(requiredClasses)) {
                adapter = new HtmlBannerAd();
            }
            instance = new AdNetworkInstance(name, adapter);
        }
        return instance;
    }

    @Override
    public void load(Activity activity, int adIndex, int slot) throws JSONException {
        markup = AdStorage.requests.get(adIndex).json.getString("html");
        width = Integer.parseInt(AdStorage.requests.get(adIndex).json.getString("width"));
        height = Integer.parseInt(AdStorage.requests.get(adIndex).json.getString("height"));
        // optString returns an empty string when nurl is missing, and getView checks for that.
        notifyUrl = AdStorage.requests.get(adIndex).json.optString("nurl");

        // An ad that doesn't fit is scaled to a height of 50 before giving up on it
        if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
            // Keeps the aspect ratio using integer division: a 640x100 ad becomes 320x50.
            width = width * 50 / height;
            height = 50;
            if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
                // Still too large after scaling, for example 1000x100 becomes 500x50 against a
                // smaller max width. The request is reported failed and no view is created.
                AdStorage.getInstance().notifyFailed(adIndex, slot, instance);
                return;
            }
        }

        // The view gets the adjusted width and height, not the raw values from the request.
        mraidView = createMraidView(activity, instance, adIndex, slot, null, 0L,
                width, height, true);
        mraidView.load();
    }

    @Override
    public void destroyView(View ad) {
        if (ad instanceof MRAIDView) {
            ((MRAIDView) ad).destroy();
        }
    }

    @Override
    public ViewGroup getView() {
        // Empty means the request had no nurl. Otherwise the notify request is queued on the
        // tracking executor every time the view is fetched.
        if (!notifyUrl.isEmpty()) {
            AdUtils.sendRequest(notifyUrl, TrackingExecutor.executor);
        }
        return mraidView;
    }

    @Override
    public int getWidth() {
        // Scales the stored width by the screen density: 320 at density 2.0 gives 640.
        return Math.round(width * AdUtils.getDensity(Appodeal.context));
    }

    @Override
    public boolean isHtmlAd() {
        return true;
    }
}

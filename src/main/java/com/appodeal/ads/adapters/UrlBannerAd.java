/*
 * Banner adapter that fetches its markup from the url in the stored request and shows it in an
 * MRAID view. load checks the size, using 320x50 when width or height is absent, and passes the
 * URL to a UrlBannerNetwork. That loader calls back onLoaded or onLoadFailed with the same adIndex
 * and slot. onLoaded also saves the reported user agent in the shared NetworkConfig if none is set
 * yet. getView returns null until the first successful onLoaded has built a view.
 */
package com.appodeal.ads.adapters;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.NetworkConfig;
import com.appodeal.ads.networks.UrlBannerNetwork;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * An {@link AdNetworkAdapter} which delegates to a {@link MRAIDView} to display content fetched from
 * a URL.
 *
 */
public class UrlBannerAd extends AdNetworkAdapter implements UrlBannerNetwork.BannerCallback {
    /**
     * Lazily created and shared. Its adapter is null when the required classes are absent, and
     * callbacks use it to identify this network.
     */
    private static AdNetworkInstance instance;
    
    private MRAIDView mraidView;
    
    private int width;
    public static AdNetworkInstance getInstance(String name, String[] requiredClasses) {
        if (instance == null) {
            AdNetworkAdapter adapter = null;
            if (AdUtils.hasClasses(requiredClasses)) {
                adapter = new UrlBannerAd();
            }
            instance = new AdNetworkInstance(name, adapter);
        }
        return instance;
    }

    @Override
    public void load(Activity activity, int adIndex, int slot) throws JSONException {
        String url = AdStorage.requests.get(adIndex).json.getString("url");
        // optInt returns 320 and 50 when the keys are missing, so a request with only a url is
        // treated as 320x50.
        width = AdStorage.requests.get(adIndex).json.optInt("width", 320);
        height = AdStorage.requests.get(adIndex).json.optInt("height", 50);

        // Unlike the HTML banner, an oversize ad is not scaled down. It fails at once and no
        // network request is made.
        if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
            AdStorage.getInstance().notifyFailed(adIndex, slot, instance);
        } else {
            createUrlLoader(adIndex, slot, url).load();
        }
    }

    /**
     * Package-private factory. This object is the callback, and the current shared user agent,
     * which may be null, is passed to the loader.
     */
    UrlBannerNetwork createUrlLoader(int adIndex, int slot, String url) {
        return new UrlBannerNetwork(this, adIndex, slot, url, NetworkConfig.userAgent);
    }

    @Override
    public void onLoaded(Pair<String, String> markupAndUserAgent, int adIndex, int slot) {
        try {
            // Stores the reported user agent only while none is set, so later createUrlLoader
            // calls pass it on.
            if (NetworkConfig.userAgent == null && markupAndUserAgent.second != null) {
                NetworkConfig.userAgent = markupAndUserAgent.second;
            }
            markup = markupAndUserAgent.first;
            // Uses the application context because the activity given to load is not kept.
            mraidView = createMraidView(Appodeal.context, instance, adIndex, slot, null, 0L,
                    width, height, true);
            mraidView.load();
        } catch (Exception e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(adIndex, slot, instance);
        }
    }

    @Override
    public void onLoadFailed(int adIndex, int slot) {
        // Loader failures are reported with the same adIndex and slot the request used.
        AdStorage.getInstance().notifyFailed(adIndex, slot, instance);
    }

    @Override
    public void destroyView(View ad) {
        if (ad instanceof MRAIDView) {
            ((MRAIDView) ad).destroy();
        }
    }

    @Override
    public ViewGroup getView() {
        return mraidView;
    }
}

package com.appodeal.ads.adapters;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.ChainLoader;
import com.appodeal.ads.networks.ChainLoader.ChainListener;
import com.appodeal.ads.networks.ChainResult;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * Loads markup by following a chain of URLs and keeps the three tracking URLs the chain returns
 * for impression and click.
 */
public class MraidChainAdapter extends AdNetworkAdapter implements ChainListener {
    private static AdNetworkInstance sharedInstance;
    private MRAIDView mraidView;
    @VisibleForTesting
    String firstUrl;
    @VisibleForTesting
    String secondUrl;
    @VisibleForTesting
    String thirdUrl;
    @VisibleForTesting
    String savedFirstUrl;
    @VisibleForTesting
    String savedSecondUrl;
    @VisibleForTesting
    String savedThirdUrl;

    /**
     * Builds the instance on the first call only; unlike the SDK banners it never calls setName.
     */
    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new MraidChainAdapter();
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    ChainLoader createLoader(ChainListener listener, int id, int slot, String firstUrl, String secondUrl, boolean followRedirects) {
        return new ChainLoader(listener, id, slot, firstUrl, secondUrl, followRedirects);
    }

    @Override
    public void onImpression(int id) {
        // Requests the saved second URL with no listener and without following redirects.
        createLoader(null, id, 0, savedSecondUrl, savedFirstUrl, false).load();
    }

    @Override
    public void onLoadFailed(int id, int slot) {
        AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        // Clears markup and view first, so a failed chain leaves nothing from the previous ad.
        markup = null;
        mraidView = null;
        String url = AdStorage.requests.get(id).json.getString("url");
        // Only this first request follows redirects; the tracking requests in onImpression and
        // onClick do not.
        createLoader(this, id, slot, url, null, true).load();
    }

    @Override
    public void destroyView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public void onLoaded(ChainResult chainResult, int id, int slot) {
        try {
            // The URLs are stored before the size check, so they change even when this load fails.
            firstUrl = chainResult.firstUrl;
            secondUrl = chainResult.secondUrl;
            thirdUrl = chainResult.thirdUrl;
            // Oversized creatives fail here; nothing is scaled.
            if (chainResult.width > AdStorage.getMaxWidth() || chainResult.height > AdStorage.getMaxHeight()) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
            } else {
                if (chainResult.markup != null) {
                    markup = chainResult.markup;
                    height = chainResult.height;
                    mraidView = createMraidView(Appodeal.context, sharedInstance, id, slot, null, 0, chainResult.width, chainResult.height, true);
                    mraidView.load();
                } else {
                    AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
                }
            }
        } catch (Exception e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        }
    }

    @Override
    public void onClick(int id) {
        createLoader(null, id, 0, savedThirdUrl, savedFirstUrl, false).load();
    }

    @Override
    public ViewGroup getView() {
        return mraidView;
    }

    @Override
    public void prepareTracking() {
        // Snapshots the URLs, so trackers for the ad on screen keep using its own URLs after a
        // newer load overwrites the unsaved fields.
        savedFirstUrl = firstUrl;
        savedSecondUrl = secondUrl;
        savedThirdUrl = thirdUrl;
    }

}

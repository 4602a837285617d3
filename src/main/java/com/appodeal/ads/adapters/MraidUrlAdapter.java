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
import com.appodeal.ads.networks.DimensionedInterstitialNetwork;
import com.appodeal.ads.networks.DimensionedInterstitialNetwork.DimensionedInterstitialCallback;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * MRAID banner whose markup and size both come from the response at url.
 */
public class MraidUrlAdapter extends AdNetworkAdapter implements DimensionedInterstitialCallback {
    private static AdNetworkInstance sharedInstance;
    private MRAIDView mraidView;

    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new MraidUrlAdapter();
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    DimensionedInterstitialNetwork createLoader(int id, int slot, String url) {
        return new DimensionedInterstitialNetwork(this, id, slot, url);
    }

    @Override
    public void onLoadFailed(int id, int slot) {
        AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        String url = AdStorage.requests.get(id).json.getString("url");
        // The size is unknown until the response arrives, so the size check happens in onLoaded.
        createLoader(id, slot, url).load();
    }

    @Override
    public void onLoaded(Pair<String, Pair<Integer, Integer>> payload, int id, int slot) {
        try {
            markup = payload.first;
            // payload.second holds width, then height; only height is kept on the adapter.
            // Unboxing a null dimension throws and fails the load through the catch.
            int width = payload.second.first;
            height = payload.second.second;
            // Oversized creatives fail here rather than being scaled.
            if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
            } else {
                mraidView = createMraidView(Appodeal.context, sharedInstance, id, slot, null, 0, width, height, true);
                mraidView.load();
            }
        } catch (Exception e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        }
    }

    @Override
    public void destroyView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public ViewGroup getView() {
        return mraidView;
    }

}

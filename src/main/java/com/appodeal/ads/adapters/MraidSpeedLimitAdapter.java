package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.ProxyInterstitialNetwork;
import com.appodeal.ads.networks.ProxyInterstitialNetwork.ProxyInterstitialCallback;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDView;

/**
 * MRAID banner whose markup is fetched through a loader that takes a speed limit.
 */
public class MraidSpeedLimitAdapter extends AdNetworkAdapter implements ProxyInterstitialCallback {
    private static AdNetworkInstance sharedInstance;
    private MRAIDView mraidView;
    private int width;

    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new MraidSpeedLimitAdapter();
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    ProxyInterstitialNetwork createLoader(Activity activity, int id, int slot, String url, int speedLimit) {
        return new ProxyInterstitialNetwork(activity, this, id, slot, url, speedLimit);
    }

    @Override
    public void onLoadFailed(int id, int slot) {
        AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        String url = AdStorage.requests.get(id).json.getString("url");
        // A missing size defaults to 320x50.
        width = AdStorage.requests.get(id).json.optInt("width", 320);
        height = AdStorage.requests.get(id).json.optInt("height", 50);
        // Size is checked before any network work starts.
        if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        } else {
            // speed_limit defaults to 100 and goes to the loader unchanged, unless -1 blocks a
            // load without wifi.
            Integer speedLimit = AdStorage.requests.get(id).json.optInt("speed_limit", 100);
            // a speed limit of -1 allows loading only over wifi
            if (speedLimit == -1 && !AdUtils.getNetworkInfo(activity).wifi) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
            } else {
                createLoader(activity, id, slot, url, speedLimit).load();
            }
        }
    }

    @Override
    public void destroyView(View view) {
        if (view instanceof MRAIDView) {
            ((MRAIDView) view).destroy();
        }
    }

    @Override
    public void onLoaded(String markup, int id, int slot) {
        try {
            this.markup = markup;
            // Size is checked again, against the max values in effect when the markup arrives.
            if (width > AdStorage.getMaxWidth() || height > AdStorage.getMaxHeight()) {
                AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
            } else {
                mraidView = createMraidView(Appodeal.context, sharedInstance, id, slot, null, 0, width, height, false);
                mraidView.load();
            }
        } catch (Exception e) {
            Appodeal.logError(e);
            AdStorage.getInstance().notifyFailed(id, slot, sharedInstance);
        }
    }

    @Override
    public ViewGroup getView() {
        // show runs on every getView call; the result is null when no markup has loaded.
        if (mraidView != null) {
            mraidView.show();
        }
        return mraidView;
    }

}

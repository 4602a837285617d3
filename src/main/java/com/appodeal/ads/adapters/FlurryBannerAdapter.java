package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.AdStorage.AdDisplayCallback;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.FlurryHelper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;

import lombok.SneakyThrows;

/**
 * Flurry banner adapter. Only one instance exists; getInstance creates it and hands it out.
 */
public class FlurryBannerAdapter extends AdNetworkAdapter {
    private static AdNetworkInstance sharedInstance;
    private ViewGroup container;
    private FlurryAdBanner adBanner;

    /**
     * Builds the instance on the first call only; later calls return it unchanged and ignore their
     * arguments. If the SDK classes are absent, it wraps a null adapter.
     */
    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new FlurryBannerAdapter();
                adNetworkAdapter.setName(name);
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    /**
     * getString throws JSONException when app_key or placement_key is missing; SneakyThrows lets
     * that leave load without a throws clause.
     */
    @SneakyThrows
    @Override
    public void load(Activity activity, int id, int slot) {
        String key = AdStorage.requests.get(id).json.getString("app_key");
        String placementKey = AdStorage.requests.get(id).json.getString("placement_key");
        FlurryAgent.init(activity, key);
        FlurryAgent.onStartSession(activity);
        // Every load replaces the previous container and banner with new ones.
        container = new RelativeLayout(activity);
        adBanner = new FlurryAdBanner(activity, container, placementKey);
        adBanner.setListener(new FlurryBannerListener(sharedInstance, id, slot));
        adBanner.setTargeting(FlurryHelper.getTargeting(activity));
        height = 50;
        adBanner.fetchAd();
    }

    @Override
    public void show(Activity activity, AdNetworkInstance adNetworkInstance, int id, AdDisplayCallback callback, boolean fullWidth, AdDisplayCallback previous) {
        // The creative id is read after displayAd and before the base show runs.
        adBanner.displayAd();
        markup = FlurryHelper.getCreativeId(adBanner);
        super.show(activity, adNetworkInstance, id, callback, fullWidth, previous);
    }

    @Override
    protected void destroyView(View view) {
        // Only the current container's banner is destroyed; a stale container from an earlier load
        // is ignored.
        if (view != null && view.equals(container)) {
            adBanner.destroy();
        }
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        FlurryAgent.setLogEnabled(enabled);
    }

    @Override
    public String getSdkName() {
        return FlurryHelper.getFlurrySdkName();
    }

    @Override
    public ViewGroup getView() {
        return container;
    }

    @Override
    public boolean isAutoCache() {
        return true;
    }
}

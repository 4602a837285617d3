package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;

/** Flurry's banner callbacks to the banner storage. */
class FlurryBannerListener implements FlurryAdBannerListener {
    private final AdNetworkInstance instance;
    /**
     * id and slot are those of this load. The storage drops callbacks whose pair no longer matches
     * its current request.
     */
    private final int id;
    private final int slot;

    FlurryBannerListener(AdNetworkInstance instance, int id, int slot) {
        this.instance = instance;
        this.id = id;
        this.slot = slot;
    }

    @Override
    public void onFetched(FlurryAdBanner banner) {
        AdStorage.getInstance().notifyLoaded(id, slot, instance);
    }

    @Override
    public void onError(FlurryAdBanner banner, String error) {
        // The error text is not passed on. Any error moves the waterfall to the next request.
        AdStorage.getInstance().notifyFailed(id, slot, instance);
    }
}

package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.inmobi.ads.InMobiBanner;

/** InMobi's banner callbacks to the banner storage. */
class InMobiBannerListener implements InMobiBanner.BannerAdListener {
    private final AdNetworkInstance instance;
    /**
     * id and slot are those of this load. The storage drops callbacks whose pair no longer matches
     * its current request.
     */
    private final int id;
    private final int slot;

    InMobiBannerListener(AdNetworkInstance instance, int id, int slot) {
        this.instance = instance;
        this.id = id;
        this.slot = slot;
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner banner) {
        AdStorage.getInstance().notifyLoaded(id, slot, instance);
    }

    @Override
    public void onAdLoadFailed(InMobiBanner banner, String status) {
        // The status is not passed on. Any failure moves the waterfall to the next request.
        AdStorage.getInstance().notifyFailed(id, slot, instance);
    }
}

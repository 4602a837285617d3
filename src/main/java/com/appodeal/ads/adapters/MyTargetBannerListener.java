package com.appodeal.ads.adapters;

import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.my.target.ads.MyTargetView;

/** myTarget's banner callbacks to the banner storage. */
class MyTargetBannerListener implements MyTargetView.MyTargetViewListener {
    private final AdNetworkInstance instance;
    /**
     * id and slot are those of this load. The storage drops callbacks whose pair no longer matches
     * its current request.
     */
    private final int id;
    private final int slot;

    MyTargetBannerListener(AdNetworkInstance instance, int id, int slot) {
        this.instance = instance;
        this.id = id;
        this.slot = slot;
    }

    @Override
    public void onLoad(MyTargetView view) {
        AdStorage.getInstance().notifyLoaded(id, slot, instance);
    }

    @Override
    public void onNoAd(String reason, MyTargetView view) {
        // The reason is not passed on. Any "no ad" moves the waterfall to the next request.
        AdStorage.getInstance().notifyFailed(id, slot, instance);
    }
}

package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.InMobiHelper;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InMobiBannerAdapter extends AdNetworkAdapter {
    private static AdNetworkInstance sharedInstance;
    private InMobiBanner banner;

    /**
     * Builds the instance on the first call only; later calls return it and ignore their
     * arguments.
     */
    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new InMobiBannerAdapter();
                adNetworkAdapter.setName(name);
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        // getString throws JSONException when acc_id or placement_id is missing; load declares it.
        String accId = AdStorage.requests.get(id).json.getString("acc_id");
        String placementId = AdStorage.requests.get(id).json.getString("placement_id");
        InMobiSdk.init(activity, accId);
        InMobiHelper.init(activity);
        height = 50;
        // Long.parseLong throws NumberFormatException when placement_id is not numeric.
        banner = new InMobiBanner(activity, Long.parseLong(placementId));
        // The 320x50 dp size is converted to pixels; at density 2.0 that is 640x100.
        banner.setLayoutParams(new ViewGroup.LayoutParams(Math.round(320 * AdUtils.getDensity(activity)), Math.round(height * AdUtils.getDensity(activity))));
        // With auto refresh off, the banner keeps the creative this load fetched.
        banner.setEnableAutoRefresh(false);
        banner.setListener(new InMobiBannerListener(sharedInstance, id, slot));

        Map<String, String> extras = new HashMap<>();
        extras.put("tp", "c_appodeal");
        extras.put("tp-ver", Appodeal.getVersion());
        banner.setExtras(extras);

        banner.load();
    }

    @Override
    protected void destroyView(View view) {

    }

    @Override
    public void setLogEnabled(boolean enabled) {
        InMobiHelper.setLogEnabled(enabled);
    }

    @Override
    public String getSdkName() {
        return InMobiHelper.getSdkName();
    }

    @Override
    public String getReceiverName() {
        return "com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver";
    }

    @Override
    public ViewGroup getView() {
        // The creative id is refreshed on every getView call, so it matches the banner as last
        // loaded.
        markup = InMobiHelper.getCreativeId(banner);
        return banner;
    }
}

package com.appodeal.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdNetworkAdapter;
import com.appodeal.ads.AdNetworkInstance;
import com.appodeal.ads.AdStorage;
import com.appodeal.ads.AdStorage.AdDisplayCallback;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.networks.MyTargetHelper;
import com.my.target.ads.MyTargetView;

import org.json.JSONException;

/**
 * myTarget banner adapter. Only one instance exists, and getInstance names it.
 */
public class MyTargetBannerAdapter extends AdNetworkAdapter {
    private static AdNetworkInstance sharedInstance;
    private MyTargetView myTargetView;

    public static AdNetworkInstance getInstance(String name, String[] classes) {
        if (sharedInstance == null) {
            AdNetworkAdapter adNetworkAdapter = null;
            if (AdUtils.hasClasses(classes)) {
                adNetworkAdapter = new MyTargetBannerAdapter();
                adNetworkAdapter.setName(name);
            }
            sharedInstance = new AdNetworkInstance(name, adNetworkAdapter);
        }
        return sharedInstance;
    }

    @Override
    public void load(Activity activity, int id, int slot) throws JSONException {
        // getInt throws JSONException when mailru_slot_id is missing or not a number.
        int slotId = AdStorage.requests.get(id).json.getInt("mailru_slot_id");
        myTargetView = new MyTargetView(activity);
        height = 50;
        // Full width stretches to the parent, otherwise the banner is 320 dp wide; height is 50 dp
        // either way, which is 100 px at density 2.0.
        if (AdStorage.fullWidth) {
            myTargetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(height * AdUtils.getDensity(activity))));
        } else {
            myTargetView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(320 * AdUtils.getDensity(activity)), Math.round(height * AdUtils.getDensity(activity))));
        }
        myTargetView.init(slotId, MyTargetHelper.getUserParams(activity), false);
        // The listener is attached before load, so load callbacks reach MyTargetBannerListener.
        myTargetView.setListener(new MyTargetBannerListener(sharedInstance, id, slot));
        myTargetView.load();
    }

    @Override
    public void show(Activity activity, AdNetworkInstance adNetworkInstance, int id, AdDisplayCallback callback, boolean fullWidth, AdDisplayCallback previous) {
        // start runs before the creative id is read and before the base show.
        myTargetView.start();
        markup = MyTargetHelper.getCreativeId(myTargetView);
        super.show(activity, adNetworkInstance, id, callback, fullWidth, previous);
    }

    @Override
    public void destroyView(View view) {
        if (view instanceof MyTargetView) {
            ((MyTargetView) view).destroy();
        }

    }

    @Override
    public ViewGroup getView() {
        return myTargetView;
    }

    @Override
    public String getSdkName() {
        return MyTargetHelper.getMyTargetSdkName();
    }

}

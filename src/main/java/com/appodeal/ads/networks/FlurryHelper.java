package com.appodeal.ads.networks;

import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdTargeting;

import java.util.Collections;

/** What the Flurry adapters ask of the Flurry SDK. */
public class FlurryHelper {

    /** Flurry's targeting, telling it the ad comes through Appodeal. */
    public static FlurryAdTargeting getTargeting(Context context) {
        FlurryAdTargeting targeting = new FlurryAdTargeting();
        // The cookie carries Appodeal's version under the key "appodeal_version".
        targeting.setUserCookies(Collections.singletonMap("appodeal_version", Appodeal.getVersion()));
        return targeting;
    }

    public static String getCreativeId(FlurryAdBanner banner) {
        // The ad space name stands as the creative id.
        return banner.getAdSpace();
    }

    public static String getFlurrySdkName() {
        return "flurry";
    }
}

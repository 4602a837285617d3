package com.appodeal.ads.networks;

import android.content.Context;

import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;

/** What the myTarget adapters ask of the myTarget SDK. */
public class MyTargetHelper {

    /** The user's parameters myTarget targets by: the device's language. */
    public static CustomParams getUserParams(Context context) {
        CustomParams params = new CustomParams();
        // This is the language code alone, for example "en", without the country.
        params.setLang(context.getResources().getConfiguration().locale.getLanguage());
        return params;
    }

    public static String getCreativeId(MyTargetView view) {
        // The numeric slot id, as text, stands as the creative id.
        return String.valueOf(view.getSlotId());
    }

    public static String getMyTargetSdkName() {
        return "mytarget";
    }
}

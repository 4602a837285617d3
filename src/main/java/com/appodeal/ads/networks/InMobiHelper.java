package com.appodeal.ads.networks;

import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

/** What the InMobi adapters ask of the InMobi SDK. */
public class InMobiHelper {

    /** Hands the user's consent to the started SDK. */
    public static void init(Context context) {
        // The consent value is read from Appodeal at the time of the call.
        InMobiSdk.updateGDPRConsent(Appodeal.consent);
    }

    public static void setLogEnabled(boolean enabled) {
        // Debug logging when enabled; otherwise InMobi logs nothing.
        InMobiSdk.setLogLevel(enabled ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
    }

    public static String getSdkName() {
        return "inmobi";
    }

    public static void setConsent(boolean consent) {
        InMobiSdk.updateGDPRConsent(consent);
    }

    public static String getSdkVersion() {
        return InMobiSdk.getVersion();
    }

    public static String getContent(InMobiInterstitial interstitial) {
        return interstitial.getAdContent();
    }

    public static String getCreativeId(InMobiBanner banner) {
        return banner.getCreativeId();
    }
}

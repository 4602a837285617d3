/* Stand-in for the Flurry SDK's ad targeting (an ad network SDK, not rebuilt here): holds the user cookies. */
package com.flurry.android.ads;

import java.util.Map;

public class FlurryAdTargeting {
    private Map<String, String> userCookies;

    public void setUserCookies(Map<String, String> userCookies) {
        this.userCookies = userCookies;
    }
}

/* Stand-in for the Flurry SDK's banner listener (see FlurryAdBanner). */
package com.flurry.android.ads;

public interface FlurryAdBannerListener {
    void onFetched(FlurryAdBanner banner);

    void onError(FlurryAdBanner banner, String error);
}

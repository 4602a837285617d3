/*
 * Stand-in for the Flurry SDK's ad banner (an ad network SDK, not rebuilt here): a fetch fills when
 * a Flurry session runs and the ad space is named, else it reports no fill; the ad shows as a text
 * in the container given.
 */
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class FlurryAdBanner {
    private final Context context;
    private final ViewGroup container;
    private final String adSpace;
    private FlurryAdBannerListener listener;
    private FlurryAdTargeting targeting;

    public FlurryAdBanner(Context context, ViewGroup container, String adSpace) {
        this.context = context;
        this.container = container;
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void setTargeting(FlurryAdTargeting targeting) {
        this.targeting = targeting;
    }

    public String getAdSpace() {
        return adSpace;
    }

    /**
     * Whether an ad fills depends only on the session and the ad space name; the targeting is
     * never read.
     */
    public void fetchAd() {
        boolean fill = FlurryAgent.isSessionActive() && adSpace != null && !adSpace.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onFetched(this);
            } else {
                listener.onError(this, "no fill");
            }
        });
    }

    public void displayAd() {
        TextView ad = new TextView(context);
        ad.setText("Flurry ad " + adSpace);
        container.removeAllViews();
        container.addView(ad);
    }

    public void destroy() {
        container.removeAllViews();
    }
}

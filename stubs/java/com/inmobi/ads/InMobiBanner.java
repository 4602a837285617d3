/*
 * Stand-in for the InMobi SDK's banner (an ad network SDK, not rebuilt here): a load fills when the
 * SDK was started and the placement id is valid, else it reports no fill; the ad shows as a text.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, String status);
    }

    private final long placementId;
    private BannerAdListener listener;
    private Map<String, String> extras;
    /**
     * Stored only: this stub never reloads, while the InMobi banner refreshes itself when this is
     * on.
     */
    private boolean autoRefresh = true;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public String getCreativeId() {
        return "inmobi-" + placementId;
    }

    public void load() {
        boolean fill = InMobiSdk.isStarted() && placementId > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                TextView ad = new TextView(getContext());
                ad.setText("InMobi ad " + placementId);
                removeAllViews();
                addView(ad);
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, "NO_FILL");
            }
        });
    }
}

package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

/**
 * Base of the interstitials: one loads a request of the interstitial waterfall through its network,
 * tells {@link InterstitialAdStorage} whether it loaded, and is shown, mostly in {@link InterstitialActivity}.
 */
public abstract class InterstitialAd {
    protected String html;
    private String networkName;

    /**
     * The storage moves on only through onAdLoaded or onAdFailedToLoad with this adIndex and
     * interstitialStatus. Throwing counts as a failure of the request.
     */
    public abstract void requestAd(Activity activity, int adIndex, int interstitialStatus) throws JSONException;

    public abstract void show(Activity activity, int interstitialStatus);

    /** Shows the loaded ad in the activity opened for it; an ad its own SDK shows has no use for it. */
    public void showInActivity(InterstitialActivity activity, int interstitialStatus) {
        // By default the activity closes at once.
        activity.finish();
    }

    public InterstitialActivity getInterstitialActivity() {
        return null;
    }

    public boolean isHtmlAd() {
        return false;
    }

    /** Called before the impression of a shown ad is tracked. */
    public void prepareTracking() {
    }

    public void onImpression(int interstitialStatus) {
    }

    public void onClick(int interstitialStatus) {
    }

    public void setConsent(boolean consent) {
    }

    public String getSdkVersion() {
        return Appodeal.getVersion();
    }

    public String getReceiverClassName() {
        return null;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /** An MRAID interstitial of {@link #html}; when it has loaded the storage hears so, a tap on it is a click. */
    protected MRAIDInterstitial createMraidInterstitial(Context context, InterstitialAdLoader loader, int adIndex, int interstitialStatus,
                                                        String packageName, long expiry, int width, int height, boolean preload) {
        // The listener passes back the same adIndex and interstitialStatus, so the storage ignores
        // a load that belongs to an earlier show.
        return new MRAIDInterstitial(context, null, html, preload, new MRAIDViewListener() {
            @Override
            public void mraidViewLoaded(MRAIDView view) {
                InterstitialAdStorage.getInstance().onAdLoaded(adIndex, interstitialStatus, loader);
            }

            @Override
            public void mraidViewClicked(MRAIDView view) {
                onClick(interstitialStatus);
            }
        });
    }
}

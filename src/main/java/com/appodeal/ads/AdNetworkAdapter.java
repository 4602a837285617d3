package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.AdStorage.AdDisplayCallback;
import com.appodeal.ads.utils.frequency.FrequencyLimit;

import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;

/**
 * Base of the banner adapters: an adapter loads one request of the waterfall through its network,
 * tells {@link AdStorage} whether it loaded, and gives the view that is shown.
 */
public abstract class AdNetworkAdapter implements AdDisplayCallback {
    /**
     * The ad's HTML, which createMraidView renders.
     */
    protected String markup;
    protected int height;
    private String name;
    private View shownView;

    public abstract void load(Activity activity, int id, int slot) throws JSONException;

    protected abstract void destroyView(View view);

    public abstract ViewGroup getView();

    public void setName(String name) {
        this.name = name;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public String getSdkName() {
        return name;
    }

    public String getReceiverName() {
        return null;
    }

    public boolean isAutoCache() {
        return false;
    }

    public boolean isHtmlAd() {
        return false;
    }

    /** Width of the shown ad in pixels: a 728 dp leaderboard when it is higher than 50 dp, else 320 dp. */
    public int getWidth() {
        // Height is in dp. For example, height 90 at density 2.0 gives 728 × 2 = 1456 px, while
        // height 50 gives 320 × 2 = 640 px.
        return Math.round((height > 50 ? 728 : 320) * AdUtils.getDensity(Appodeal.context));
    }

    /** Called when the shown ad leaves the screen. */
    public void trackFinish() {
    }

    /** Called before the impression of a loaded ad is tracked. */
    public void prepareTracking() {
    }

    public void onImpression(int id) {
    }

    public void onClick(int id) {
    }

    /** Shows the loaded ad: the previous ad's adapter lets go of its view, the callback puts this one on screen. */
    public void show(Activity activity, AdNetworkInstance adNetworkInstance, int id, AdDisplayCallback callback, boolean fullWidth, AdDisplayCallback previous) {
        ViewGroup view = getView();
        // Full width fills the parent. Height converts from dp, so 50 at density 1.5 is 75 px.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : getWidth(),
                Math.round(height * AdUtils.getDensity(activity)));
        // The previous adapter hears of the new view first, so it can take down its own view
        // before this one is placed.
        if (previous != null) {
            previous.onAdDisplayed(view, params);
        }
        callback.onAdDisplayed(view, params);
        // Set after both callbacks, because onAdDisplayed clears it. Setting it earlier would lose
        // it if this adapter is also the previous one.
        shownView = view;
        prepareTracking();
        onImpression(id);
    }

    @Override
    public void onAdDisplayed(View view, ViewGroup.LayoutParams params) {
        // A different view has replaced this one, so tracking ends and the old view is destroyed.
        // The same view is left alone.
        if (shownView != null && shownView != view) {
            trackFinish();
            destroyView(shownView);
        }
        // Cleared either way: this adapter no longer owns a shown view.
        shownView = null;
    }

    protected MRAIDView createMraidView(Context context, AdNetworkInstance instance, int id, int slot, String packageName,
                                        long expiry, int width, int height, boolean preload) {
        // Builds the view with no frequency limit, base URL or tag.
        return createMraidView(context, instance, id, slot, packageName, expiry, width, height, preload, null, null, false);
    }

    /** An MRAID view of {@link #markup}; when it has loaded the storage hears so, a tap on it is a click. */
    protected MRAIDView createMraidView(Context context, AdNetworkInstance instance, int id, int slot, String packageName,
                                        long expiry, int width, int height, boolean preload,
                                        FrequencyLimit frequencyLimit, String baseUrl, boolean tag) {
        return new MRAIDView(context, baseUrl, markup, preload, new MRAIDViewListener() {
            @Override
            public void mraidViewLoaded(MRAIDView view) {
                // The storage learns of the load under this request's id and slot.
                AdStorage.getInstance().notifyLoaded(id, slot, instance);
            }

            @Override
            public void mraidViewClicked(MRAIDView view) {
                onClick(id);
            }
        });
    }

    protected FrequencyLimit createFrequencyLimit(Context context, JSONObject freq, String packageName) {
        // period is in seconds, so 3600 becomes 3600000 ms. A missing count or period gives 0.
        return new FrequencyLimit(packageName, freq.optInt("count"), freq.optLong("period") * 1000);
    }
}

/*
 * Stand-in for the Nexage MRAID renderer's banner view (org.nexage.sourcekit.mraid): a renderer is not
 * rebuilt here. It holds the ad's markup in a WebView, tells its listener when the markup is loaded
 * and reports a tap on the ad as a click.
 */
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {
    private final WebView webView;
    private final String baseUrl;
    private final String data;
    private final boolean preload;
    private final MRAIDViewListener listener;
    private boolean rendered;
    public String segmentId;
    public String placementId;
    public boolean finished;

    public MRAIDView(Context context, String baseUrl, String data, boolean preload, MRAIDViewListener listener) {
        super(context);
        this.baseUrl = baseUrl;
        this.data = data;
        this.preload = preload;
        this.listener = listener;
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(view -> listener.mraidViewClicked(this));
    }

    /** Renders the markup now when preloading, else on {@link #show()}; the listener hears it is loaded. */
    public void load() {
        if (preload) {
            render();
        }
        // Reported before the WebView loads, even unrendered; the Nexage view reports once its
        // page has loaded.
        new Handler(Looper.getMainLooper()).post(() -> listener.mraidViewLoaded(this));
    }

    public void show() {
        render();
    }

    private void render() {
        if (!rendered) {
            webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
            rendered = true;
        }
    }

    public void setSegmentAndPlacement(String segmentId, String placementId) {
        this.segmentId = segmentId;
        this.placementId = placementId;
    }

    public void trackAppodealXFinish() {
        finished = true;
    }

    public void destroy() {
        webView.destroy();
        removeAllViews();
    }
}

package com.nortafen.m2m.internal;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nortafen.m2m.internal.data.IBeacon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Shows an interstitial page. The page may ask for a naked range (all beacons near by, window.M2M.range());
 * the beacons ranged come back to it through rangingListener as m2mRanged(json).
 */
public class M2MWebViewActivity extends Activity {

    public static final String EXTRA_URL = "m2m.url";

    public interface RangingListener {
        void onRanged(Location location, List<IBeacon> beacons);
    }

    /**
     * The latest activity's WebView; range results go only to it.
     */
    private static WebView current;

    public static RangingListener rangingListener = new RangingListener() {
        @Override
        public void onRanged(Location location, List<IBeacon> beacons) {
            JSONObject result = new JSONObject();
            try {
                JSONArray list = new JSONArray();
                for (IBeacon beacon : beacons) {
                    list.put(beacon.toJson());
                }
                result.put("ibeacons", list);
                if (location != null) {
                    result.put("latitude", location.getLatitude());
                    result.put("longitude", location.getLongitude());
                }
            } catch (Exception e) {
                return;
            }
            final WebView view = current;
            final String script = "m2mRanged(" + result + ")";
            if (view != null) {
                // Posted to the view's thread, since evaluateJavascript must run there.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.evaluateJavascript(script, null);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches range() as window.M2M.range().
        webView.addJavascriptInterface(this, "M2M");
        setContentView(webView);
        current = webView;
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @JavascriptInterface
    public void range() {
        Intent i = new Intent(getApplicationContext(), IBeaconConsumerService.class);
        // The explicit package and the signature mark the intent as coming from this app.
        i.setPackage(getPackageName());
        i.setAction(IBeaconConsumerService.DO_NAKED_RANGE);
        M2MServiceUtil.addIntentSignature(getApplicationContext(), i);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        // This is cleared only if it is this activity's view, so a newer activity's view stays
        // current.
        if (current != null && current.getContext() == this) {
            current = null;
        }
        super.onDestroy();
    }
}

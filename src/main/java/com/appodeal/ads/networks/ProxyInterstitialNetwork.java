package com.appodeal.ads.networks;

import android.app.Activity;

import com.appodeal.ads.AdUtils;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches an ad's markup through the proxy URL and honours the speed limit: an ad that came slower
 * than the limit (kbit/s) is not used. A limit of 0 or less sets no speed.
 */
public class ProxyInterstitialNetwork {
    public interface ProxyInterstitialCallback {
        void onLoaded(String markup, int id, int slot);

        void onLoadFailed(int id, int slot);
    }

    private final ProxyInterstitialCallback callback;
    private final int id;
    private final int slot;
    private final String url;
    private final int speedLimit;

    public ProxyInterstitialNetwork(Activity activity, ProxyInterstitialCallback callback, int id, int slot, String url, int speedLimit) {
        this.callback = callback;
        this.id = id;
        this.slot = slot;
        this.url = url;
        this.speedLimit = speedLimit;
    }

    public void load() {
        Single.fromCallable(this::request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(markup -> callback.onLoaded(markup, id, slot), e -> callback.onLoadFailed(id, slot));
    }

    /**
     * The speed is bytes times 8 over milliseconds, which gives kbit/s. For example, 50,000 bytes
     * in 200 ms gives 400,000 / 200 = 2,000 kbit/s.
     */
    private String request() throws IOException {
        long start = System.nanoTime();
        String markup = AdUtils.request(url, NetworkConfig.userAgent, true, null);
        // At least 1 ms, so a very fast answer does not divide by zero.
        long millis = Math.max(1, (System.nanoTime() - start) / 1000000);
        long kbitPerSecond = markup.getBytes("UTF-8").length * 8L / millis;
        // A blank answer fails whatever the limit. Throwing here routes both cases to
        // onLoadFailed.
        if (markup.trim().isEmpty() || speedLimit > 0 && kbitPerSecond < speedLimit) {
            throw new IOException(url + " gave " + markup.length() + " chars at " + kbitPerSecond + " kbit/s, limit " + speedLimit);
        }
        return markup;
    }
}

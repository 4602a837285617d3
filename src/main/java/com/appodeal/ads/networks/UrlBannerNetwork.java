package com.appodeal.ads.networks;

import android.util.Pair;

import com.appodeal.ads.AdUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches an ad's markup from a URL with the user agent given, or else the system's; it gives the
 * markup with the user agent it sent.
 */
public class UrlBannerNetwork {
    public interface BannerCallback {
        void onLoaded(Pair<String, String> markupAndUserAgent, int id, int slot);

        void onLoadFailed(int id, int slot);
    }

    private final BannerCallback callback;
    private final int id;
    private final int slot;
    private final String url;
    private final String userAgent;

    public UrlBannerNetwork(BannerCallback callback, int id, int slot, String url, String userAgent) {
        this.callback = callback;
        this.id = id;
        this.slot = slot;
        this.url = url;
        // The fallback is resolved once, here, so every load sends the same agent and reports it
        // with the markup.
        this.userAgent = userAgent != null ? userAgent : System.getProperty("http.agent");
    }

    public void load() {
        Single.fromCallable(() -> AdUtils.request(url, userAgent, true, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(markup -> {
                    // Markup that is blank or only whitespace counts as a failed load.
                    if (markup.trim().isEmpty()) {
                        callback.onLoadFailed(id, slot);
                    } else {
                        callback.onLoaded(new Pair<>(markup, userAgent), id, slot);
                    }
                }, e -> callback.onLoadFailed(id, slot));
    }
}

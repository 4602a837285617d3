package com.appodeal.ads.networks;

import android.util.Pair;

import com.appodeal.ads.AdUtils;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Fetches an ad's markup with its width and height from a URL. */
public class DimensionedInterstitialNetwork {
    public interface DimensionedInterstitialCallback {
        void onLoaded(Pair<String, Pair<Integer, Integer>> payload, int id, int slot);

        void onLoadFailed(int id, int slot);
    }

    private final DimensionedInterstitialCallback callback;
    private final int id;
    private final int slot;
    private final String url;

    public DimensionedInterstitialNetwork(DimensionedInterstitialCallback callback, int id, int slot, String url) {
        this.callback = callback;
        this.id = id;
        this.slot = slot;
        this.url = url;
    }

    /**
     * The callback runs on the main thread. A missing markup, width or height makes getString or
     * getInt throw, which reports onLoadFailed instead of a partial payload.
     */
    public void load() {
        Single.fromCallable(() -> {
            JSONObject json = new JSONObject(AdUtils.request(url, NetworkConfig.userAgent, true, null));
            // The payload is markup paired with (width, height).
            return new Pair<>(json.getString("markup"), new Pair<>(json.getInt("width"), json.getInt("height")));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payload -> callback.onLoaded(payload, id, slot), e -> callback.onLoadFailed(id, slot));
    }
}

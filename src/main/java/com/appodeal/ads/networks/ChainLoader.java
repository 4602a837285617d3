package com.appodeal.ads.networks;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;

import org.json.JSONObject;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests a URL and, when that request fails, the second URL in its place. With a listener the
 * answer is read as a {@link ChainResult}; without one the request only tracks.
 */
public class ChainLoader {
    public interface ChainListener {
        void onLoaded(ChainResult chainResult, int id, int slot);

        void onLoadFailed(int id, int slot);
    }

    /**
     * May be null; the request then only tracks.
     */
    private final ChainListener listener;
    private final int id;
    private final int slot;
    private final String firstUrl;
    private final String secondUrl;
    private final boolean followRedirects;

    public ChainLoader(ChainListener listener, int id, int slot, String firstUrl, String secondUrl, boolean followRedirects) {
        this.listener = listener;
        this.id = id;
        this.slot = slot;
        this.firstUrl = firstUrl;
        this.secondUrl = secondUrl;
        this.followRedirects = followRedirects;
    }

    public void load() {
        // Without a listener request returns null, so the Maybe completes empty and onLoaded is
        // never called.
        Maybe.fromCallable(this::request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> listener.onLoaded(result, id, slot), e -> {
                    // Without a listener, a failure is only logged.
                    if (listener != null) {
                        listener.onLoadFailed(id, slot);
                    } else {
                        Appodeal.logError(e);
                    }
                });
    }

    private ChainResult request() throws Exception {
        String answer;
        try {
            answer = AdUtils.request(firstUrl, NetworkConfig.userAgent, followRedirects, null);
        } catch (Exception e) {
            // Without a second URL, the first failure is the result.
            if (secondUrl == null) {
                throw e;
            }
            // If the second URL also fails, its failure is the result and the first one's is
            // dropped.
            answer = AdUtils.request(secondUrl, NetworkConfig.userAgent, followRedirects, null);
        }
        // The answer is parsed only when there is a listener. A non-JSON answer then fails the
        // same way as a failed request.
        return listener == null ? null : new ChainResult(new JSONObject(answer));
    }
}

package com.appodeal.ads.networks;

import com.appodeal.ads.AdUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Fetches the markup of a frequency-limited MRAID ad from its URL. */
public class FrequencyLoader {
    public interface FrequencyListener {
        void onLoaded(String markup, int id, int slot, String location);

        void onLoadFailed(int id, int slot);
    }

    private final FrequencyListener listener;
    private final int id;
    private final int slot;
    private final String url;

    public FrequencyLoader(FrequencyListener listener, int id, int slot, String url) {
        this.listener = listener;
        this.id = id;
        this.slot = slot;
        this.url = url;
    }

    /**
     * Callbacks arrive on the main thread.
     */
    public void load() {
        Single.fromCallable(() -> AdUtils.request(url, NetworkConfig.userAgent, true, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(markup -> {
                    // An answer of only whitespace counts as a failed load, the same as a request
                    // error.
                    if (markup.trim().isEmpty()) {
                        listener.onLoadFailed(id, slot);
                    } else {
                        // The URL the markup came from is handed on as its location.
                        listener.onLoaded(markup, id, slot, url);
                    }
                }, e -> listener.onLoadFailed(id, slot));
    }
}

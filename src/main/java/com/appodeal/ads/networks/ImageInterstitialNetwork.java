package com.appodeal.ads.networks;

import android.app.Activity;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the ad server's exchange for an image ad of a size (request type 0: banner, 1: interstitial);
 * the answer names the image, its size, the target link and the impression and click trackers.
 */
public class ImageInterstitialNetwork {
    public interface ImageInterstitialCallback {
        void onLoaded(JSONObject json, int id, int slot, int requestType);

        void onLoadFailed(int id, int slot);
    }

    private final ImageInterstitialCallback callback;
    private final int id;
    private final int slot;
    private final int requestType;
    private final JSONObject body = new JSONObject();

    /**
     * The body is built once here and sent unchanged by every load().
     */
    public ImageInterstitialNetwork(Activity activity, ImageInterstitialCallback callback, int id, int slot, String sspToken,
                                    int requestType, String placeId, int width, int height, float floorPrice,
                                    String appKey, String appId, int pubEntity) {
        this.callback = callback;
        this.id = id;
        this.slot = slot;
        this.requestType = requestType;
        // If a put throws, for instance a floor price that is NaN or infinite, the error is logged
        // and the body keeps only the fields put before it.
        try {
            body.put("ssp_token", sspToken).put("type", requestType).put("place_id", placeId).put("w", width).put("h", height)
                    .put("floor_price", floorPrice).put("app_key", appKey).put("app_id", appId).put("pub_entity", pubEntity)
                    .put("package", activity.getPackageName());
        } catch (Exception e) {
            Appodeal.logError(e);
        }
    }

    /**
     * The body is sent to the server's "ssp" path. Callbacks run on the main thread, and a reply
     * that is not a JSON object reports onLoadFailed.
     */
    public void load() {
        Single.fromCallable(() -> new JSONObject(AdUtils.request(Appodeal.getServer() + "ssp", NetworkConfig.userAgent, true, body.toString())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> callback.onLoaded(json, id, slot, requestType), e -> callback.onLoadFailed(id, slot));
    }
}

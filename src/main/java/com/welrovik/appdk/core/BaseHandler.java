/*
 * Base for request handlers. It holds the Appdk singleton and a DeviceDataCollector on the
 * application, and builds the common request body. getBaseBodyParams first fetches the advertising
 * id on the io scheduler, because that lookup blocks. It then fills a map with device, app and
 * session fields, using the keys of the AppdkApi query parameters plus three fb_ entries.
 * Subclasses reach the singleton and collector through the getters.
 */
package com.welrovik.appdk.core;

import com.welrovik.appdk.DeviceDataCollector;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class BaseHandler {

    private Appdk appdk;
    private DeviceDataCollector dataCollector;

    public BaseHandler(Appdk appdk) {
        this.appdk = appdk;
        // The collector wraps appdk.getApplication(), so Appdk.start must already have set the
        // application. Otherwise every collector call that uses the Context fails.
        this.dataCollector = new DeviceDataCollector(appdk.getApplication());
    }

    /**
     * Nothing runs until subscription, and each subscription re-reads every value, so log_datetime
     * and session_type reflect the moment of subscribing. If getDeviceAdvertiserId returns null,
     * RxJava 2's fromCallable ends the stream with a NullPointerException error instead of
     * emitting.
     */
    protected Flowable<HashMap<String, Object>> getBaseBodyParams() {
        return Flowable.fromCallable(dataCollector::getDeviceAdvertiserId)
                .subscribeOn(Schedulers.io())
                .flatMap(advertiserId -> {
                    HashMap<String, Object> body = new HashMap<>();
                    body.put("application_id", appdk.getApplicationId());
                    body.put("os_version", dataCollector.getOSVersion());
                    body.put("language", dataCollector.getLanguage());
                    body.put("device_model", dataCollector.getDeviceModel());
                    body.put("country_code", dataCollector.getCountryCode());
                    body.put("bundle_id", dataCollector.getBundleId());
                    body.put("app_version", dataCollector.getAppVersion());
                    body.put("log_datetime", dataCollector.getLogDateTime());
                    body.put("session_type", appdk.getSessionType().getName());
                    body.put("device_advertiser_id", advertiserId);
                    body.put("platform", dataCollector.getPlatform());
                    body.put("carrier", dataCollector.getCarrier());
                    body.put("appdk_advertiser_id", dataCollector.getAppdkAdvertiserId());
                    body.put("vendor_id", dataCollector.getVendorId());
                    body.put("advertiser_tracking_enabled", dataCollector.getAdvertiserTrackingEnabled());
                    body.put("fb_anon_id", dataCollector.getFacebookAnonId());
                    body.put("fb_application_tracking_enabled", dataCollector.isFacebookTrackingEnabled());
                    body.put("fb_sdk_version", dataCollector.getFacebookSDKVersion());

                    // Wraps the finished map in a one-item Flowable, so each subscription emits
                    // exactly one body.
                    return Flowable.fromCallable(() -> body);
                });
    }

    public DeviceDataCollector getDataCollector() {
        return dataCollector;
    }

    public Appdk getAppdk() {
        return appdk;
    }
}

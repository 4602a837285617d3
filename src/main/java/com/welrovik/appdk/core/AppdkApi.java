/*
 * Retrofit service for the SDK's HTTP endpoints, resolved against the base URL set in
 * Appdk.initRetrofit. start and getCreative each come in two forms. One sends every device field
 * as a query parameter. The other posts a map as the JSON body, and BaseHandler.getBaseBodyParams
 * builds that map with the same keys plus three fb_ fields. Impression and click tracking post
 * string maps and hand back the raw ResponseBody. Each call returns a Flowable that sends the
 * request only on subscription.
 */
package com.welrovik.appdk.core;

import com.welrovik.appdk.core.models.AppdkToken;
import com.welrovik.appdk.core.models.Creative;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppdkApi {

    /**
     * Retrofit leaves out any query parameter whose String argument is null. The int parameters
     * are always sent.
     */
    @POST("application/start")
    Flowable<AppdkToken> start(
            @Query("application_id") String applicationId,
            @Query("os_version") String OSVersion,
            @Query("language") String language,
            @Query("device_model") String deviceModel,
            @Query("country_code") String countryCode,
            @Query("bundle_id") String bundleId,
            @Query("app_version") String appVersion,
            @Query("log_datetime") int logDateTime,
            @Query("session_type") String sessionType,
            @Query("device_advertiser_id") String deviceAdvertiserId,
            @Query("platform") int platform,
            @Query("carrier") String carrier,
            @Query("appdk_advertiser_id") String appdkAdvertiserId,
            @Query("vendor_id") String vendorId,
            @Query("advertiser_tracking_enabled") int advertiserTrackingEnabled
    );

    /**
     * Gson serializes the map as the JSON body, so values keep their types: ints stay numbers and
     * the fb_ tracking flag stays a boolean.
     */
    @POST("application/start")
    Flowable<AppdkToken> start(@Body HashMap<String, Object> body);

    /**
     * Takes the same fields as the query form of start, plus session_id.
     */
    @GET("creative/available")
    Flowable<List<Creative>> getCreative(
            @Query("session_id") String sessionId,
            @Query("application_id") String applicationId,
            @Query("os_version") String OSVersion,
            @Query("language") String language,
            @Query("device_model") String deviceModel,
            @Query("country_code") String countryCode,
            @Query("bundle_id") String bundleId,
            @Query("app_version") String appVersion,
            @Query("log_datetime") int logDateTime,
            @Query("session_type") String sessionType,
            @Query("device_advertiser_id") String deviceAdvertiserId,
            @Query("platform") int platform,
            @Query("carrier") String carrier,
            @Query("appdk_advertiser_id") String appdkAdvertiserId,
            @Query("vendor_id") String vendorId,
            @Query("advertiser_tracking_enabled") int advertiserTrackingEnabled
    );

    @POST("creative/available")
    Flowable<List<Creative>> getCreative(@Body HashMap<String, Object> body);

    /**
     * Both tracking calls take String-only maps and return the unparsed ResponseBody.
     */
    @POST("creative/impression")
    Flowable<ResponseBody> trackImpression(@Body HashMap<String, String> body);

    @POST("creative/click")
    Flowable<ResponseBody> trackClick(@Body HashMap<String, String> body);



}

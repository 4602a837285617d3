/*
 * Gathers device, locale, app and advertising details from a Context and returns them as plain
 * strings or ints for request parameters. Most getters read Build, Locale, PackageManager,
 * Settings.Secure or SharedPreferences directly and keep no state beyond the stored Context.
 * getDeviceModel and getVendorId pass through cleanText, so parentheses and hyphens come out as
 * underscores. getDeviceAdvertiserId blocks on the Play Services lookup and falls back to
 * ANDROID_ID when that yields no id.
 */
package com.welrovik.appdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceDataCollector {

    /**
     * SharedPreferences file read by getFacebookAnonId and isFacebookTrackingEnabled; both return
     * their defaults when the file or key is absent.
     */
    private static final String APP_EVENT_PREFERENCES = "com.facebook.sdk.appEventPreferences";

    private Context context;

    public DeviceDataCollector(Context context) {
        this.context = context;
    }

    public String getOSVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Skips the brand when the model already starts with it. The check is case-sensitive. Example:
     * MANUFACTURER "acme" and MODEL "X-1(b)" give "Acme X_1_b_", while "acme" and "acme One" give
     * "Acme One".
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String result;
        if (model.startsWith(manufacturer)) {
            result = cleanText(capitalize(model));
        } else {
            result = cleanText(capitalize(manufacturer) + " " + model);
        }

        return result;
    }

    /**
     * Upper-cases only the first character. Null or empty input becomes "", so callers never get
     * null back.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Each replaceAll takes a regex, which is why the parentheses are escaped. A null text throws
     * NullPointerException.
     */
    private String cleanText(String text) {
        text = text.replaceAll("\\(", "_");
        text = text.replaceAll("\\)", "_");
        text = text.replaceAll("-", "_");

        return text;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getBundleId() {
        return context.getPackageName();
    }

    /**
     * "UNKNOWN" is kept only when the package lookup throws. A package without a versionName
     * yields null instead.
     */
    public String getAppVersion() {
        String version = "UNKNOWN";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return version;
    }

    /**
     * Seconds since the Unix epoch, cast to int. This holds while the count fits in an int, up to
     * 2147483647.
     */
    public int getLogDateTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public int getPlatform() {
        return 2;
    }

    public String getCarrier() {
        return "UNKNOWN";
    }

    /**
     * Any exception from the Play Services call is logged and leaves adInfo null. That includes
     * the exception thrown when it runs on the main thread.
     */
    public String getDeviceAdvertiserId() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("DeviceDataCollector", "GooglePlayServicesNotAvailableException:", e);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("DeviceDataCollector", "GooglePlayServicesRepairableException:", e);
        } catch (IOException e) {
            Log.e("DeviceDataCollector", "IOException:", e);
        } catch (Exception e) {
            Log.e("DeviceDataCollector", "Exception:", e);
        }

        String advertiserId = null;
        if (adInfo != null) {
            try {
                advertiserId = adInfo.getId();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // ANDROID_ID is used whenever no advertising id was obtained, whether the lookup failed or
        // getId gave null. The result can still be null if that setting is also missing.
        if (advertiserId == null) {
            advertiserId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return advertiserId;
    }

    /**
     * Always ANDROID_ID, with no Play Services lookup.
     */
    public String getAppdkAdvertiserId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getVendorId() {
        return cleanText(Build.MANUFACTURER);
    }

    public int getAdvertiserTrackingEnabled() {
        return 0;
    }

    public String getFacebookAnonId() {
        return context.getSharedPreferences(APP_EVENT_PREFERENCES, Context.MODE_PRIVATE)
                .getString("anonymousAppDeviceGUID", "");
    }

    /**
     * Inverts the stored limitEventUsage flag. A missing flag counts as not limited, so the result
     * is true.
     */
    public boolean isFacebookTrackingEnabled() {
        return !context.getSharedPreferences(APP_EVENT_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("limitEventUsage", false);
    }

    /**
     * Reads the static BUILD field by reflection, so no compile-time dependency on that class
     * exists. Any failure, including the class not being present, falls through to the fixed
     * "FBAndroidSDK.4.22.0" string.
     */
    public String getFacebookSDKVersion() {
        try {
            Class<?> clazz = Class.forName("com.facebook.FacebookSdkVersion");
            Field field = clazz.getDeclaredField("BUILD");
            field.setAccessible(true);
            String version = (String) field.get(null);

            return "FBAndroidSDK." + version;
        } catch (Throwable ignore) {}

        return "FBAndroidSDK.4.22.0";
    }

}

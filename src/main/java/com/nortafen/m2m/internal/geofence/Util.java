package com.nortafen.m2m.internal.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nortafen.m2m.internal.IoUtil;
import com.nortafen.m2m.internal.M2MServiceUtil;

import java.io.File;
import java.io.Serializable;

/**
 * Helpers of the location side.
 */
public final class Util {

    private Util() {
    }

    /**
     * Both pass to M2MServiceUtil, so the location side signs and checks intents the same way as
     * the rest of the SDK.
     */
    public static void addIntentSignature(Context context, Intent intent) {
        M2MServiceUtil.addIntentSignature(context, intent);
    }

    public static boolean validateIntentSignature(Context context, Intent intent) {
        return M2MServiceUtil.validateIntentSignature(context, intent);
    }

    /**
     * Posted to the main looper because a Toast needs a looper thread; this makes the call usable
     * from any thread.
     */
    public static void toast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getErrorString(Context context, int errorCode) {
        // the geofencing status codes of Google Play services
        switch (errorCode) {
            case 1000:
                return "Geofence service is not available now";
            case 1001:
                return "Your app has registered too many geofences";
            case 1002:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown error: the Geofence service is not available now";
        }
    }

    /**
     * Example: the 500-foot default topOppRange is 152.4 metres.
     */
    public static double convertFeetToMeters(double feet) {
        return feet * 0.3048;
    }

    public static boolean serializeObject(File file, Serializable object) {
        return IoUtil.serializeObject(file, object);
    }

    public static Object deserializeObject(File file) {
        return IoUtil.deserializeObject(file);
    }
}

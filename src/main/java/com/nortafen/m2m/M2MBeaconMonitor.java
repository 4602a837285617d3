package com.nortafen.m2m;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

/**
 * The SDK's public entry: the publisher's app starts it with its publisher id.
 */
public final class M2MBeaconMonitor {

    private static final String VERSION = "2.1.0";
    private static Application.ActivityLifecycleCallbacks foregroundCallbacks;

    private M2MBeaconMonitor() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean checkLocationPermission() {
        Context context = State.singleton().getContext();
        return context != null && checkLocationPermission(context);
    }

    public static boolean checkLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the SDK for the publisher: keeps its id, reports what the device lacks to the listener,
     * initialises with the server and follows the app to the front.
     */
    public static void startWithPublisherId(Context context, String publisherId, M2MListenerInterface listener) {
        // The application context is kept rather than the caller's, so no activity is held by the
        // SDK.
        final Context appContext = context.getApplicationContext();
        // This is set first, since checkLocationPermission() without arguments reads it.
        State.singleton().setContext(appContext);
        M2MSvcConfig.instance(appContext).setPublisherId(publisherId);
        // The static check registers the callbacks once, so starting again does not count each
        // activity twice.
        if (appContext instanceof Application && foregroundCallbacks == null) {
            foregroundCallbacks = new ForegroundCallbacks();
            ((Application) appContext).registerActivityLifecycleCallbacks(foregroundCallbacks);
        }
        M2MServiceUtil.startM2MService(appContext, listener);
        M2MServiceUtil.initialise(appContext, false);
    }

    /** The app is in the foreground while one of its activities is started. */
    private static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * The number of the app's activities that are started.
         */
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the change from none to one reports the foreground. When moving between two
            // activities, the next one starts before the previous stops, so the count stays above
            // 0.
            if (started++ == 0) {
                M2MServiceUtil.onForeground(activity.getApplicationContext());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the last stop marks the app as in the background.
            if (--started == 0) {
                State.singleton().setForeground(activity.getApplicationContext(), false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

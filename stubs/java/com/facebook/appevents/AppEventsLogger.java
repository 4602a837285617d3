/*
 * Stand-in for Facebook's app events logger (facebook-core is served, but its activateApp needs the SDK
 * started with a Facebook app id and reports installs to Facebook's servers, which this machine cannot reach):
 * activating the app only notes it in the device log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activated " + application.getPackageName());
    }
}

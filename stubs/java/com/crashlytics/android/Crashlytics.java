/*
 * Stand-in for Crashlytics (not served by Maven Central): the crash-reporting kit. There is no
 * report service here: a logged exception goes to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}

/*
 * Stand-in for the Flurry SDK's agent (an ad network SDK, not rebuilt here): keeps the API key it is
 * started with and whether a session runs, which its ad banners need to fill.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static String apiKey;
    private static boolean session;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
    }

    public static void onStartSession(Context context) {
        session = apiKey != null && !apiKey.isEmpty();
    }

    public static boolean isSessionActive() {
        return session;
    }

    /**
     * Only stored; no logging follows from it here.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}

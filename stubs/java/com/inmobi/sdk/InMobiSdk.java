/*
 * Stand-in for the InMobi SDK's entry (an ad network SDK, not rebuilt here): keeps the account id it
 * is started with (its ads fill only for a started account), the log level and the GDPR consent.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel { NONE, DEBUG }

    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;
    private static boolean consent;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static boolean isStarted() {
        return accountId != null && !accountId.isEmpty();
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * InMobi's method takes a JSONObject, not a flag.
     */
    public static void updateGDPRConsent(boolean given) {
        consent = given;
    }

    public static String getVersion() {
        return "7.1.0";
    }
}

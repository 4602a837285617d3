package com.appodeal.ads.utils.frequency;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often the ads of one package may be shown: at most {@code count} shows in a period that begins
 * with the first show. The shows are kept per package in the app's preferences.
 */
public class FrequencyLimit {
    private static final String PREFERENCES = "appodeal_frequency";
    private final String packageName;
    private final int count;
    private final long periodMillis;

    /**
     * The period is in milliseconds.
     */
    public FrequencyLimit(String packageName, int count, long periodMillis) {
        this.packageName = packageName;
        this.count = count;
        this.periodMillis = periodMillis;
    }

    /** Whether one more show is allowed now. */
    public boolean checkLimit(Context context) {
        SharedPreferences preferences = preferences(context);
        // Once the period has passed, the stored count no longer applies. With count 3 and a
        // period of one hour, the fourth show within that hour is refused.
        return (periodOver(preferences) ? 0 : preferences.getInt(packageName + ".count", 0)) < count;
    }

    public void onShown(Context context) {
        SharedPreferences preferences = preferences(context);
        // The first show after a period ends starts the next period at 1. With no stored start,
        // the default 0 means the period counts as over.
        if (periodOver(preferences)) {
            preferences.edit().putLong(packageName + ".start", System.currentTimeMillis()).putInt(packageName + ".count", 1).apply();
        } else {
            preferences.edit().putInt(packageName + ".count", preferences.getInt(packageName + ".count", 0) + 1).apply();
        }
    }

    private boolean periodOver(SharedPreferences preferences) {
        return System.currentTimeMillis() - preferences.getLong(packageName + ".start", 0) >= periodMillis;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

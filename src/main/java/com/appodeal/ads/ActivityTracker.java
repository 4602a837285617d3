package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps Appodeal's current activity: a registered activity is current while it lives; when it is
 * destroyed the activity before it is current again.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private final Activity previous;

    private ActivityTracker(Activity activity) {
        this.activity = activity;
        this.previous = Appodeal.activity;
    }

    public static void register(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(activity));
        Appodeal.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (Appodeal.activity == activity) {
                Appodeal.activity = previous;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

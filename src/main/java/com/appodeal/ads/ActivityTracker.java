package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps Appodeal's current activity: a registered activity is current while it lives; when it is
 * destroyed the activity before it that still lives is current again.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker last;
    private final Activity activity;
    private Activity previous;
    private ActivityTracker before;

    private ActivityTracker(Activity activity) {
        this.activity = activity;
        this.previous = Appodeal.activity;
        // The link back is kept only when the newest tracker belongs to the activity being
        // replaced. Otherwise the chain stops at previous.
        this.before = last != null && last.activity == previous ? last : null;
    }

    public static void register(Activity activity) {
        // Each registered activity gets its own tracker, which becomes the newest link of the
        // chain.
        activity.getApplication().registerActivityLifecycleCallbacks(last = new ActivityTracker(activity));
        Appodeal.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (Appodeal.activity == activity) {
                // The previous activity is restored only if no later activity has already become
                // current.
                Appodeal.activity = previous;
            }
            if (last == this) {
                last = before;
            }
        } else if (destroyed == previous && before != null) {
            previous = before.previous;
            before = before.before;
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

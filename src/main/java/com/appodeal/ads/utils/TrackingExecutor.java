package com.appodeal.ads.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs the tracking requests (impressions, clicks, notifications) off the main thread. */
public class TrackingExecutor {
    /**
     * Threads are added as tracking requests need them and reused once idle.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
}

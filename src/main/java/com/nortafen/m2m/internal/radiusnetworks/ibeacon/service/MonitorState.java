package com.nortafen.m2m.internal.radiusnetworks.ibeacon.service;

import android.os.SystemClock;

/**
 * Whether the device is inside a monitored region: inside from a beacon of the region seen, outside
 * again once none was seen for INSIDE_EXPIRATION_MILLIS.
 */
public class MonitorState {

    public static long INSIDE_EXPIRATION_MILLIS = 10000L;

    private boolean inside;
    private long lastSeenTime;

    /** A beacon of the region was seen; true when that is a new entry. */
    public boolean markInside() {
        lastSeenTime = SystemClock.elapsedRealtime();
        if (!inside) {
            inside = true;
            return true;
        }
        return false;
    }

    /** True once, when the last beacon was seen longer ago than the expiration. */
    public boolean isNewlyOutside() {
        if (inside && SystemClock.elapsedRealtime() - lastSeenTime > INSIDE_EXPIRATION_MILLIS) {
            inside = false;
            return true;
        }
        return false;
    }

    public boolean isInside() {
        return inside;
    }

    /** Monitoring goes on after a pause: the expiration counts from now. */
    void resume() {
        lastSeenTime = SystemClock.elapsedRealtime();
    }
}

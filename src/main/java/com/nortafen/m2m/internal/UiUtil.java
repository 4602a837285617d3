package com.nortafen.m2m.internal;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The SDK's notifications.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * Cancels the notification posted under this id; does nothing when the notification service is
     * unavailable.
     */
    public static void dismissNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}

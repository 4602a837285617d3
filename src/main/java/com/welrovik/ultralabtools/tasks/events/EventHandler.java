package com.welrovik.ultralabtools.tasks.events;

import android.content.Context;
import android.util.Log;

public class EventHandler {

    public enum Events {
        EVENT_STORE_CLOSE,
        EVENT_PACK_OPEN,
        EVENT_PACK_CLOSE,
        EVENT_PACK_BUYED,
        EVENT_OFFER_BUYED
    }

    /**
     * Only writes a debug log line; a null product id is left out of it.
     */
    public static void event(Events event, Context context, String productId) {
        Log.d("EventHandler", context.getPackageName() + ": " + event.name() + (productId == null ? "" : " " + productId));
    }
}

package com.nortafen.m2m.internal.geofence.locations;

import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.log.Log;

/**
 * Hears the device's location fixes: keeps the latest, and fetches the store locations near by when
 * the device has moved far enough from where they were last fetched.
 */
public class IMLocationNotifier {

    private static final String TAG = "inmarket.IMLocationNotifier";

    private final Context context;
    private final LocationFixService service;
    private IMLocation lastFetch;

    public IMLocationNotifier(Context context, LocationFixService service) {
        this.context = context.getApplicationContext();
        this.service = service;
    }

    /**
     * Always records the fix; fetches only with no earlier fetch or more than refreshDistance
     * metres from it. With 1000, a 1000 m move is not enough.
     */
    public void onLocationChange(IMLocation location) {
        State.singleton().setLatestLocation(location.toLocation());
        Config config = Config.load(context);
        if (lastFetch != null && lastFetch.distanceTo(location) <= config.refreshDistance) {
            Log.GEO.v(TAG, "within " + config.refreshDistance + "m of the last fetch");
            return;
        }
        // Set before the fetch, so a failed fetch is not retried until the device moves far enough
        // again.
        lastFetch = location;
        service.initiateLocationsFetch(context, location);
    }
}

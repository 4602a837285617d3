package com.nortafen.m2m.internal.geofence.locations;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the geofence transitions of the stores' geofences: each becomes a device log entry
 * (geo-region-entry, geo-region-exit, geo-dwell); entering a store resets the beacon sleep.
 */
public class LocationStateIntentService extends IntentService {

    private static final String TAG = "inmarket.LocationStateIntentService";

    public LocationStateIntentService() {
        super("LocationStateIntentService");
    }

    /**
     * Runs on the IntentService's worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An errored event has no usable transition, so nothing is logged or changed.
        if (event == null || event.hasError()) {
            Log.GEO.e(TAG, "geofencing event with an error");
            return;
        }
        String type;
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                type = "geo-region-entry";
                // Only entry resets the beacon sleep; exit and dwell are logged only.
                State.singleton().setBeaconSleepState(State.BEACON_SLEEP_STATE.INSIDE_GEOFENCE_RESET_BEACON_SLEEP);
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                type = "geo-region-exit";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                type = "geo-dwell";
                break;
            // Any other transition is ignored, without a log entry.
            default:
                return;
        }
        Location location = event.getTriggeringLocation();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // The list is shared with LocationFixService, so changes hold its lock; dwell leaves
            // the list as it is.
            synchronized (LocationFixService.enteredGeofenceList) {
                if (type.equals("geo-region-entry")) {
                    LocationFixService.enteredGeofenceList.add(geofence);
                } else if (type.equals("geo-region-exit")) {
                    LocationFixService.enteredGeofenceList.remove(geofence);
                }
            }
            JSONObject data = new JSONObject();
            try {
                data.put("location_id", geofence.getRequestId());
                // The triggering location may be absent; the entry then carries only the location
                // id.
                if (location != null) {
                    data.put("latitude", location.getLatitude());
                    data.put("longitude", location.getLongitude());
                }
            } catch (JSONException e) {
                // An entry that can't be built is skipped; the remaining geofences are still sent.
                continue;
            }
            Log.GEO.d(TAG, type + " " + data);
            M2MServiceUtil.sendDeviceLogEntry(getApplicationContext(), type, data.toString());
        }
    }
}

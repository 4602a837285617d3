/*
 * Stand-in for Google Play services' geofencing (play-services-location): each fix of Android's
 * LocationManager is checked against the registered circles; a fix that crosses one sends its
 * PendingIntent an enter or exit transition, staying inside past the loitering delay a dwell
 * (read back with GeofencingEvent).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static class Fence {
        /**
         * Expiration is never checked, so a fence stays until it is removed.
         */
        final Geofence.Circle geofence;
        final PendingIntent intent;
        boolean inside;
        boolean dwelt;
        long enteredAt;

        Fence(Geofence.Circle geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private final List<Fence> fences = new ArrayList<>();
    private Context context;
    private android.location.LocationListener listener;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        context = client.getContext();
        List<Fence> added = new ArrayList<>();
        for (Geofence geofence : request.geofences) {
            removeFence(geofence.getRequestId());
            Fence fence = new Fence((Geofence.Circle) geofence, intent);
            fences.add(fence);
            added.add(fence);
        }
        if (listener == null && !fences.isEmpty()) {
            listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(fences, location, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
                }
            };
            FusedLocationProviderApi.listen(FusedLocationProviderApi.manager(client), listener);
        }
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            check(added, last, request.initialTrigger);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().intent.equals(intent)) {
                it.remove();
            }
        }
        if (fences.isEmpty() && listener != null) {
            FusedLocationProviderApi.manager(client).removeUpdates(listener);
            listener = null;
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private void removeFence(String requestId) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            if (it.next().geofence.getRequestId().equals(requestId)) {
                it.remove();
            }
        }
    }

    /** Finds the transitions a fix makes and sends them; only those in report are sent. */
    private synchronized void check(List<Fence> toCheck, Location location, int report) {
        Map<PendingIntent, Map<Integer, ArrayList<String>>> events = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        for (Fence fence : toCheck) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.geofence.latitude, fence.geofence.longitude, distance);
            boolean inside = distance[0] <= fence.geofence.radius;
            int transition = 0;
            if (inside && !fence.inside) {
                fence.inside = true;
                fence.enteredAt = now;
                transition = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (!inside && fence.inside) {
                fence.inside = false;
                fence.dwelt = false;
                transition = Geofence.GEOFENCE_TRANSITION_EXIT;
            } else if (inside && !fence.dwelt && now - fence.enteredAt >= fence.geofence.loiteringDelay) {
                fence.dwelt = true;
                transition = Geofence.GEOFENCE_TRANSITION_DWELL;
            }
            if (transition != 0 && (transition & report & fence.geofence.transitionTypes) != 0) {
                Map<Integer, ArrayList<String>> byTransition = events.get(fence.intent);
                if (byTransition == null) {
                    byTransition = new LinkedHashMap<>();
                    events.put(fence.intent, byTransition);
                }
                if (!byTransition.containsKey(transition)) {
                    byTransition.put(transition, new ArrayList<String>());
                }
                byTransition.get(transition).add(fence.geofence.getRequestId());
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> entry : events.entrySet()) {
            for (Map.Entry<Integer, ArrayList<String>> event : entry.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, event.getKey().intValue());
                fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCES, event.getValue());
                fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
                try {
                    entry.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // the app dropped the intent: nothing to tell
                }
            }
        }
    }
}

/*
 * Stand-in for Google Play services' fused location provider (play-services-location): fixes come from
 * Android's LocationManager (its enabled providers); updates go to the caller's listener or PendingIntent
 * (with a LocationResult); the last fix is the newest the providers know.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<Object, android.location.LocationListener> listeners = new HashMap<>();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static void listen(LocationManager manager, android.location.LocationListener listener) {
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * The request is ignored, even its numUpdates.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        final Context context = client.getContext();
        add(client, callbackIntent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                LocationResult.create(Collections.singletonList(location)).putInto(fillIn);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    remove(context, callbackIntent);
                }
            }
        });
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * Only numUpdates is read; priority and intervals are ignored, so every fix of every enabled
     * provider arrives.
     */
    public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final int[] left = {request.numUpdates};
        add(client, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (left[0]-- > 0) {
                    listener.onLocationChanged(location);
                }
                if (left[0] <= 0) {
                    remove(client.getContext(), listener);
                }
            }
        });
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        remove(client.getContext(), callbackIntent);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client.getContext(), listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private synchronized void add(GoogleApiClient client, Object key, android.location.LocationListener listener) {
        remove(client.getContext(), key);
        listeners.put(key, listener);
        listen(manager(client), listener);
    }

    private synchronized void remove(Context context, Object key) {
        android.location.LocationListener listener = listeners.remove(key);
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }
}

package com.nortafen.m2m.internal.geofence.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.nortafen.m2m.M2MHarness;
import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationTest extends M2MHarness {

    /**
     * Starts the service before the location reaches it, then waits for the stores task so the
     * batch of 2 is complete.
     */
    private void fetchedAt(double latitude, double longitude) throws Exception {
        LocationFixService.startService(app);
        runServices();
        fix(latitude, longitude, 10);
        JSONObject nearby = new JSONObject(await("/locations/nearby").body);
        assertEquals(latitude, nearby.getDouble("latitude"), 1e-6);
        waitFor(() -> !ExecutorUtil.isNetworkTaskActive(GetLocationsNetTask.class));
        assertEquals(2, LocationFixService.lastNetworkRequestedBatch.size());
    }

    @Test
    public void fixFarFromLastFetchFetchesNearbyStoresAndTheirGeofenceTransitionsAreLogged() throws Exception {
        configured();
        fetchedAt(40.7410, -73.9897);
        JSONObject entry = new JSONObject(await("/device/log-entry").body);
        assertEquals("geo-region-entry", entry.getString("type"));
        assertTrue(entry.getString("data").contains("\"101\""));
        assertEquals(2, LocationFixService.mGeofenceList.size());

        // 330 m north: out of the store, not far enough for another fetch
        fix(40.7440, -73.9897, 10);
        assertEquals("geo-region-exit", new JSONObject(await("/device/log-entry").body).getString("type"));
        assertFalse(heardOf("/locations/nearby", 500));
    }

    @Test
    public void fixesReachTheNotifierOnAThreadOfTheirOwnUntilTheServiceStops() throws Exception {
        configured();
        LocationFixService.startService(app);
        runServices();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        Field notifier = LocationFixService.class.getDeclaredField("notifier");
        notifier.setAccessible(true);
        // The notifier is swapped after the service has started, so later locations go to this
        // one.
        notifier.set(null, new IMLocationNotifier(app, null) {
            @Override
            public void onLocationChange(IMLocation location) {
                threads.add(Thread.currentThread());
            }
        });
        fix(40.7410, -73.9897, 10);
        waitFor(() -> !threads.isEmpty());
        // Delivery happens on another thread, never on the caller's.
        assertNotSame(Thread.currentThread(), threads.get(0));

        LocationFixService.stopService(app);
        runServices();
        fix(41.7410, -73.9897, 10);
        // The delivery thread is given time, so a late call after the stop would still be counted.
        Thread.sleep(300);
        assertEquals(1, threads.size());
    }

    @Test
    public void withoutTheGeofencingApiTheStoresAreKeptAsTheBatch() throws Exception {
        configured();
        Config config = Config.load(app);
        config.useGeoFenceApi = false;
        // Saved, because the service loads its own Config.
        config.save();
        fetchedAt(40.7410, -73.9897);
        assertEquals(101, LocationFixService.lastNetworkRequestedBatch.get(0).locationId);
        assertTrue(LocationFixService.mGeofenceList.isEmpty());
        assertFalse(heardOf("/device/log-entry", 500));
    }

    @Test
    public void locationUpdateAnswersWithAFreshFixOrTheLastKnownAfterTheTimeout() throws Exception {
        configured();
        List<Location> got = new CopyOnWriteArrayList<>();
        // no fix yet: the timeout answers with none
        LocationFixService.getLocationUpdate(app, 1, got::add);
        // With no location yet, the callback gets null once the timeout ends.
        waitFor(() -> !got.isEmpty());
        assertNull(got.get(0));

        got.clear();
        fix(40.0, -73.0, 10);
        LocationFixService.getLocationUpdate(app, 2, got::add);
        idle();
        // A new, more accurate location answers the pending request at once.
        fix(40.5, -73.5, 5);
        assertEquals(40.5, got.get(0).getLatitude(), 1e-6);

        got.clear();
        LocationFixService.getLocationUpdate(app, 1, got::add);
        idle();
        fix(41.0, -74.0, 200);
        // Accuracy 200 does not answer at once. After the timeout, the last known location, this
        // one, is returned.
        assertTrue(got.isEmpty());
        waitFor(() -> !got.isEmpty());
        assertEquals(41.0, got.get(0).getLatitude(), 1e-6);
    }
}

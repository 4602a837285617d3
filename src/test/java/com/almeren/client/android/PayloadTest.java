package com.almeren.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.MatrixCursor;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayloadTest {

    @Test
    public void syncRequestWithNoSamplesIsNull() {
        // A request with ids but no samples serialises to null, not to an empty batch.
        SyncRequest request = new SyncRequest();
        request.setDeviceIdentifier("device-1");
        request.setBatchKey("batch-1");
        assertNull(request.toJsonString());
    }

    @Test
    public void payloadsFromCursors() throws Exception {
        // The null bearing and speed cells are readings this fix lacks. They must be left out of
        // the JSON (123), not written as zero.
        MatrixCursor locations = new MatrixCursor(new String[] { "provider", "latitude", "longitude", "altitude", "accuracy", "bearing", "speed", "time" });
        locations.addRow(new Object[] { "gps", 52.52, 13.40, 34.0, 12.5, null, null, 1000L });
        MatrixCursor sensors = new MatrixCursor(new String[] { "type", "attribute", "time" });
        // A null attribute cell must come out as an empty array (125).
        sensors.addRow(new Object[] { "accelerometer", null, 2000L });
        MatrixCursor queries = new MatrixCursor(new String[] { "data", "sync" });
        queries.addRow(new Object[] { "{\"latitude\":52.52,\"longitude\":13.4,\"time\":3000,\"offlineCheckin\":false,"
                + "\"place\":[{\"name\":\"Cafe\",\"city\":\"Berlin\",\"latitude\":52.5}]}", "batch-1" });
        // A MatrixCursor starts before its first row, so each is moved onto the row that
        // fromCursor reads.
        locations.moveToFirst();
        sensors.moveToFirst();
        queries.moveToFirst();
        SyncRequest request = new SyncRequest();
        request.addLocation(LocationSample.fromCursor(locations));
        request.addSensor(SensorReading.fromCursor(sensors));
        request.addPlaceQuery(PlaceQuery.fromCursor(queries));

        JSONObject json = new JSONObject(request.toJsonString());
        JSONObject location = json.getJSONArray("location").getJSONObject(0);
        assertEquals(12.5, location.getDouble("accuracy"), 1e-6);
        assertFalse(location.has("bearing"));
        assertEquals(1000L, location.getLong("time"));
        assertEquals(0, json.getJSONArray("sensor").getJSONObject(0).getJSONArray("attribute").length());
        JSONObject query = json.getJSONArray("placeQuery").getJSONObject(0);
        assertEquals(3000L, query.getLong("time"));
        assertEquals("Berlin", query.getJSONArray("place").getJSONObject(0).getString("city"));
        assertEquals(52.5, query.getJSONArray("place").getJSONObject(0).getDouble("latitude"), 1e-9);
        assertFalse(query.has("checkin"));
    }

    @Test
    public void placeQueryWithAnEmptyPlaceReadsBack() throws Exception {
        Place cafe = new Place();
        cafe.setCity("Berlin");
        PlaceQuery stored = new PlaceQuery();
        stored.setTime(3000L);
        // Place.EMPTY comes first to check that an empty place survives the round trip and keeps
        // its slot. The city is then still at index 1.
        stored.setPlaces(Arrays.asList(Place.EMPTY, cafe));
        JSONArray places = PlaceQuery.fromJson(stored.toJson().toString()).toJson().getJSONArray("place");
        assertEquals(2, places.length());
        assertEquals("Berlin", places.getJSONObject(1).getString("city"));
    }
}

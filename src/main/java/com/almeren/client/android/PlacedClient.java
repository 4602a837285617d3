package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's work, done on its own thread: registers the device with the AreaMetrics server,
 * takes samples from the device's location, sensor and Wi-Fi services into the store, and syncs
 * the stored samples up as one {@link SyncRequest}.
 */
public class PlacedClient {
	private static final String tag = "PlacedAgent";
	/** Sleep after a failed sync before trying again, in milliseconds. */
	private static final long RETRY_SLEEP = 5 * 60 * 1000;
	private static final String[] AXES = { "x", "y", "z" };

	/**
	 * One thread runs every registration, collection, sync and sensor write, so this class's store
	 * work never runs at the same time.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private static String server() {
		// The system property lets a build point the agent at another server. Without it the
		// default is used.
		return System.getProperty("areametrics.server", "https://api.acmemetrics.example/api/v2/");
	}

	/** Registers the opted-in host app, takes the first samples and sleeps until the next wake-up. */
	public static void register(final Context context, final SharedPreferences prefs, final String appId, final SleepListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				AppSettings settings = AppSettings.getInstance(context, prefs);
				settings.setAppId(appId);
				registerUser(context, settings);
				collect(context);
				// Registration always sleeps the usual interval; only a wake-up's sync result can
				// shorten it.
				listener.sleep();
			}
		});
	}

	/** A wake-up: takes samples, syncs what is stored and sleeps again (sooner when the sync failed). */
	public static void wake(final Context context, final SharedPreferences prefs, final SleepListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				AppSettings settings = AppSettings.getInstance(context, prefs);
				registerUser(context, settings);
				collect(context);
				// A good sync passes 0 (the usual interval). A failed one asks for RETRY_SLEEP, 5
				// * 60 * 1000 = 300000 ms.
				listener.sleep(sync(context, settings) ? 0 : RETRY_SLEEP);
			}
		});
	}

	/** Asks the server for this device's user once; its id and token are the user's credentials. */
	private static void registerUser(Context context, AppSettings settings) {
		// A stored id means the device is registered. An unreachable server leaves it null, so the
		// next run tries again.
		if (settings.getUserId() != null) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("deviceIdentifier", settings.getDeviceIdentifier());
			body.put("device", new DeviceInfo(context, settings.getAppId()).toJson());
			String answer = post(server() + "user", body.toString());
			if (answer != null) {
				JSONObject user = new JSONObject(answer);
				// getString throws when the answer lacks id or token, so nothing partial is
				// stored.
				settings.setUser(user.getString("id"), user.getString("token"));
			}
		} catch (JSONException e) {
			PlacedLog.e(tag, "Error registering user", e);
		}
	}

	private static void collect(final Context context) {
		final long now = System.currentTimeMillis();
		PlacedStore store = new PlacedStore(context);
		Location latest = null;
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are asked. The newest fix among them wins, whatever its
			// accuracy.
			for (String provider : locations.getProviders(true)) {
				Location location = locations.getLastKnownLocation(provider);
				if (location != null && (latest == null || location.getTime() > latest.getTime())) {
					latest = location;
				}
			}
		} catch (SecurityException e) {
			PlacedLog.d(tag, "No location permission");
		}
		if (latest != null) {
			store.add(LocationSample.fromLocation(latest, now));
			// Without a geocoder backend on the device, the place query is skipped.
			if (Geocoder.isPresent()) {
				queryPlaces(context, store, latest, now);
			}
		}
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			WifiInfo connection = wifi.getConnectionInfo();
			List<ScanResult> results = wifi.getScanResults();
			JSONArray entries = new JSONArray();
			// getScanResults can return null; that is treated as no networks.
			for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
				WifiEntry entry = WifiEntry.fromScanResult(result);
				// A network counts as connected only when its BSSID matches the current
				// connection's. A result with no BSSID never does.
				entry.setConnected(connection != null && result.BSSID != null && result.BSSID.equals(connection.getBSSID()));
				entries.put(entry.toJson());
			}
			if (entries.length() > 0) {
				store.add(new EventRecord("wifi", now, entries.toString()));
			}
		} catch (SecurityException e) {
			PlacedLog.d(tag, "No Wi-Fi permission");
		}
		// The store is closed before the sensor listener is set up. The reading comes later and
		// opens its own store.
		store.close();

		final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			// Only one reading is taken, because the listener unregisters itself on its first
			// event.
			sensors.registerListener(new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					sensors.unregisterListener(this);
					final SensorReading reading = new SensorReading();
					reading.setType("accelerometer");
					reading.setValues(event.values);
					reading.setAccuracy(event.accuracy);
					reading.setElapsedNanos(event.timestamp);
					// Wall-clock time of arrival. event.timestamp is in nanoseconds on another
					// clock and is kept separately.
					reading.setTime(System.currentTimeMillis());
					List<SensorAttribute> attributes = new ArrayList<SensorAttribute>();
					// Values past the third axis get no named attribute.
					for (int i = 0; i < event.values.length && i < AXES.length; i++) {
						attributes.add(new SensorAttribute(AXES[i], event.values[i]));
					}
					reading.setAttributes(attributes);
					// The write is queued on the agent's executor rather than done in the
					// callback, so it never runs alongside the agent's other store work.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							PlacedStore store = new PlacedStore(context);
							store.add(reading);
							store.close();
						}
					});
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/** Stores the places the device's geocoder names at the location, as a place query. */
	private static void queryPlaces(Context context, PlacedStore store, Location location, long now) {
		try {
			List<Place> places = new ArrayList<Place>();
			// Asks for at most 5 addresses. This can block, and it throws IOException when the
			// backend cannot be reached.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 5);
			for (Address address : addresses == null ? new ArrayList<Address>() : addresses) {
				Place place = new Place();
				place.setProvider("geocoder");
				place.setName(address.getFeatureName());
				place.setStreet(address.getThoroughfare());
				place.setCity(address.getLocality());
				place.setState(address.getAdminArea());
				place.setZip(address.getPostalCode());
				place.setLatitude(address.getLatitude());
				place.setLongitude(address.getLongitude());
				places.add(place);
			}
			// A query with no places is not stored.
			if (!places.isEmpty()) {
				PlaceQuery query = new PlaceQuery();
				query.setLatitude(location.getLatitude());
				query.setLongitude(location.getLongitude());
				query.setPlaces(places);
				query.setTime(now);
				store.add(query);
			}
		} catch (IOException e) {
			PlacedLog.e(tag, "Place query failed", e);
		}
	}

	/** Sends the stored samples as one batch; true when the server took it (or nothing was stored). */
	private static boolean sync(Context context, AppSettings settings) {
		PlacedStore store = new PlacedStore(context);
		try {
			// Each attempt uses a fresh key. Rows from a failed batch are marked again with the
			// new key by the batch call.
			String batchKey = UUID.randomUUID().toString();
			SyncRequest request = store.batch(batchKey);
			request.setDeviceIdentifier(settings.getDeviceIdentifier());
			request.setDevice(new DeviceInfo(context, settings.getAppId()));
			String json = request.toJsonString();
			// A null body counts as success, so no shortened sleep follows.
			if (json == null) {
				return true;
			}
			if (post(server() + "sync", json) == null) {
				return false;
			}
			// Only rows marked with this key are deleted, and only after the server accepted the
			// batch.
			store.remove(batchKey);
			return true;
		} finally {
			store.close();
		}
	}

	/** POSTs JSON; the answer's body, or null when the server could not be reached or refused it. */
	private static String post(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connect and read, so a stalled server cannot hold the single
			// agent thread for long.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Writing and closing the body sends the request; read then waits for the answer.
			return read(connection);
		} catch (IOException e) {
			PlacedLog.e(tag, "Error calling " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The body of the server's answer, or null when it refused the request. */
	public static String read(HttpURLConnection connection) throws IOException {
		// Any status outside 200–299 counts as refused. For example, 204 passes, while 301 and 404
		// do not.
		if (connection.getResponseCode() / 100 != 2) {
			PlacedLog.d(tag, "Server answered " + connection.getResponseCode() + " for " + connection.getURL());
			return null;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops at end of stream, where read returns -1. The buffer is never empty, so read never
		// returns 0 here.
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8, whatever charset the server declares.
		return body.toString("UTF-8");
	}
}

package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Geocoder;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrovik.dmp.DMPBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.WifiScanResultBuilder;

import stubs.server.AreaMetricsServer;
import stubs.server.StubServer.Request;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacedAgentTest {

    private static AreaMetricsServer server;
    private Application app;
    private ShadowAlarmManager alarms;
    private Sensor accelerometer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AreaMetricsServer();
        System.setProperty("areametrics.server", server.url("/api/v2/"));
        System.setProperty("areametrics.survey.server", server.url("/"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** A device with an id, a GPS fix, an accelerometer and one Wi-Fi network in range. */
    @Before
    public void setUp() throws Exception {
        // Clears the static instance so a scheduler left by an earlier test is not reused.
        Field scheduler = SleepScheduler.class.getDeclaredField("instance");
        scheduler.setAccessible(true);
        scheduler.set(null, null);
        server.received.clear();
        // 0 lets syncs succeed. A test that sets a failing status (299) is reset here.
        server.failSync = 0;
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The sync batch must carry this id as deviceIdentifier (314).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Fine location is granted so the agent can read the simulated GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // The SSID is given in quotes. The event in the sync batch must hold it as plain home
        // (319).
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                new WifiScanResultBuilder().setSsid("\"home\"").setBssid("00:11:22:33:44:55").setRssi(-60).build()));
    }

    @Test
    public void optInDialogOnceOkRegistersAndCollects() throws Exception {
        // Building the SDK alone shows no dialog. The opt-in dialog appears only once an activity
        // is up.
        new DMPBuilder.Builder(app).initializeAreaMetrics("AM_KEY", "AM_SECRET").build();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        click("OK");
        // OK must register the device under the app key before anything is collected.
        Request user = server.await(r -> r.path.equals("/api/v2/user"), 10, TimeUnit.SECONDS);
        assertEquals("AM_KEY", json(user).getAsJsonObject("device").get("appId").getAsString());
        awaitAlarm();
        sense();
        // One sensor reading stores one row in each of the sensor, location and event tables.
        await(() -> count("sensor") == 1);
        assertEquals(1, count("location"));
        assertEquals(1, count("event"));

        ShadowAlertDialog.reset();
        // Takes the pending alarm off, so awaitAlarm below sees only the one the new registration
        // schedules.
        alarms.getNextScheduledAlarm();
        PlacedAgent.registerApp(activity, "AM_KEY");
        awaitAlarm(); // registered again, with no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelRegistersNothingAndTheDialogStaysAnswered() throws Exception {
        new DMPBuilder.Builder(app).initializeAreaMetrics("AM_KEY", "AM_SECRET").build();
        Robolectric.buildActivity(Activity.class).setup();
        // After Cancel, a second build and activity must not ask again. Nothing may be sent,
        // scheduled or stored.
        click("Cancel");
        ShadowAlertDialog.reset();
        new DMPBuilder.Builder(app).initializeAreaMetrics("AM_KEY", "AM_SECRET").build();
        Robolectric.buildActivity(Activity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // There is no condition to wait for when nothing should happen, so a fixed pause gives
        // background work time to show itself.
        Thread.sleep(300);
        assertTrue(server.received.isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Cancel must not even create the database.
        assertFalse(app.getDatabasePath("placed.db").exists());
    }

    @Test
    public void wakeUpSyncsStoredSamplesAsOneRequestAndRemovesThemFailedSyncKeepsThem() throws Exception {
        // Opting in directly skips the dialog.
        PlacedPrefs.setOptedIn(app, true);
        PlacedAgent.registerApp(app, "AM_KEY");
        ScheduledAlarm wake = awaitAlarm();
        sense();
        await(() -> count("sensor") == 1);

        // Sync answers 503. The failed wake-up must keep the stored rows and schedule a retry
        // sooner than the full SLEEP.
        server.failSync = 503;
        alarms.fireAlarm(wake);
        ScheduledAlarm retry = awaitAlarm();
        assertNotNull(server.await(r -> r.path.equals("/api/v2/sync"), 1, TimeUnit.SECONDS));
        assertTrue(retry.getTriggerAtMs() < SystemClock.elapsedRealtime() + PlacedReceiver.SLEEP);
        // The wake-up stored a second location, and the failed sync removed nothing.
        assertEquals(2, count("location"));
        assertEquals(1, count("sensor"));

        server.failSync = 0;
        server.received.clear();
        alarms.fireAlarm(retry);
        // After a successful sync the next wake-up is exactly SLEEP away. Equality holds because
        // the shadowed clock does not move on its own.
        assertEquals(SystemClock.elapsedRealtime() + PlacedReceiver.SLEEP, awaitAlarm().getTriggerAtMs());
        Request sync = server.await(r -> r.path.equals("/api/v2/sync"), 1, TimeUnit.SECONDS);
        // All stored samples go out in a single request.
        assertEquals(1, server.received.size());
        JsonObject batch = json(sync);
        assertEquals("0123456789abcdef", batch.get("deviceIdentifier").getAsString());
        assertEquals("AM_KEY", batch.getAsJsonObject("device").get("appId").getAsString());
        // Three locations: one from sensing, and one from each of the two wake-ups.
        assertEquals(3, batch.getAsJsonArray("location").size());
        assertEquals(52.52, batch.getAsJsonArray("location").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        // Attribute 1 holds the second value of the {1, 2, 3} reading, so attributes keep axis
        // order.
        assertEquals("{\"name\":\"y\",\"value\":2}", batch.getAsJsonArray("sensor").get(0).getAsJsonObject().getAsJsonArray("attribute").get(1).toString());
        assertEquals("home", batch.getAsJsonArray("event").get(0).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("ssid").getAsString());
        // A successful sync deletes everything it sent.
        assertEquals(0, count("location") + count("sensor") + count("event"));
    }

    /** A geocoder whose backend finds no address and gives no list. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void wakeUpWhereTheGeocoderFindsNoAddressStoresAndSleeps() throws Exception {
        PlacedPrefs.setOptedIn(app, true);
        PlacedAgent.registerApp(app, "AM_KEY");
        alarms.fireAlarm(awaitAlarm());
        // With no address, the wake-up must still store its location and sync.
        await(() -> count("location") == 2);
        assertNotNull(server.await(r -> r.path.equals("/api/v2/sync"), 10, TimeUnit.SECONDS));
    }

    @Test
    public void surveyCheckAndDeleteAskTheServerAndNoNetworkReportsFalse() throws Exception {
        // The survey calls need a stored user id and token.
        PlacedPrefs.load(app).edit().putString("userId", "user-1").putString("userToken", "token-1").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.activeSurvey = true;
        assertTrue(checkSurvey(activity));
        assertTrue(PlacedPrefs.load(app).getBoolean("surveyActive", false));

        PlacedAgent.deleteSurvey(activity);
        // deleteSurvey clears the flag in the background, so it is polled for.
        await(() -> !PlacedPrefs.load(app).getBoolean("surveyActive", true));
        Request delete = server.await(r -> r.path.equals("/delete_survey"), 1, TimeUnit.SECONDS);
        // The token arrives as URL-encoded Base64 in the query. Only its decoded length is
        // checked.
        String token = URLDecoder.decode(delete.query.substring("token=".length()), "utf-8");
        assertEquals(256, Base64.decode(token, Base64.DEFAULT).length); // RSA-2048 of "token-1:user-1"
        server.activeSurvey = false;
        assertFalse(checkSurvey(activity));

        // With no active network, check must report false and delete must clear the local flag,
        // both without any request (370).
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.activeSurvey = true;
        server.received.clear();
        assertFalse(checkSurvey(activity));
        PlacedPrefs.setSurveyActive(app, true);
        PlacedAgent.deleteSurvey(activity);
        await(() -> !PlacedPrefs.load(app).getBoolean("surveyActive", true));
        assertTrue(server.received.isEmpty());
    }

    private boolean checkSurvey(Activity activity) throws Exception {
        // A one-element array lets the callback hand its answer out. Null means not answered yet.
        Boolean[] status = new Boolean[1];
        PlacedAgent.checkSurvey(activity, active -> status[0] = active);
        await(() -> status[0] != null);
        return status[0];
    }

    private static void click(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        // Click handlers run through the main looper, so it is idled before checking that the
        // dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void sense() {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).setTimestamp(1).build());
    }

    /** The next wake-up the agent scheduled, once its work is done. */
    private ScheduledAlarm awaitAlarm() throws Exception {
        // Peeks rather than takes, so the caller can still fire the alarm.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        return alarms.peekNextScheduledAlarm();
    }

    private long count(String table) {
        File file = app.getDatabasePath("placed.db");
        // No database file counts as zero rows. The read-only open would fail on a missing file,
        // and tests expect none to be created.
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    private static JsonObject json(Request request) {
        return new JsonParser().parse(request.body).getAsJsonObject();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s. The main looper is idled each turn, since the agent's results are
        // posted there.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

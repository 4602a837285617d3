package com.nortafen.m2m;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.LocationServices;
import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.locations.LocationFixService;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.IBeaconService;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.MonitorState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.InMarketServer;
import stubs.server.StubServer.Request;

/** The InMarket tests' device: the stand-in server, services run as Android would, alarms, Bluetooth and fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = M2MHarness.DeviceApplication.class)
public abstract class M2MHarness {

    /**
     * Beacon UUID that the tests advertise as a configured beacon. The SDK reports it and keys its
     * regions by the upper-case form, as BeaconTest checks.
     */
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** The app on a device that has an ANDROID_ID. */
    public static class DeviceApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            // This is written before the base context is attached, so the ID is present from the
            // application's first moment. M2MStartTest expects exactly this value as device_uuid
            // in the init request.
            Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            super.attachBaseContext(base);
        }
    }

    /**
     * Static, so one server serves every test class in the JVM. startServer creates it only while
     * it is still null.
     */
    protected static InMarketServer server;
    protected Application app;
    protected final List<JSONObject> errors = new ArrayList<>();
    protected final List<String> heard = new ArrayList<>();
    protected final Map<Class<?>, Service> services = new HashMap<>();

    /** A listener that writes down what it hears. */
    protected final M2MListener listener = new M2MListener() {
        @Override
        public void onStartM2MService() {
            heard.add("started");
        }

        @Override
        public void onError(JSONObject error) {
            errors.add(error);
        }

        @Override
        public void onDetection(JSONObject detection) {
            heard.add("detection " + detection);
        }

        @Override
        public void onAvailableOpps(JSONObject opportunities) {
            heard.add("opps " + opportunities);
        }

        @Override
        public void engagementNotAvailable() {
            heard.add("engagementNotAvailable");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new InMarketServer(Paths.get("src/test/resources/inmarket"));
        }
        // Set for every class, not only when the server is created, so the property always names
        // the running server.
        System.setProperty("inmarket.server", server.url(""));
    }

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExecutorUtil.removeAllTasks();
        // After queued tasks are dropped, this short pause lets work already handed out end before
        // the statics below are cleared under it.
        Thread.sleep(100);
        // SDK state lives in static fields that outlive a test in the same JVM, so each one is
        // cleared here to keep regions, cooldowns and flags from leaking between tests. A renamed
        // field throws NoSuchFieldException and fails every test in setup.
        reset(IBeaconConsumerService.class, "regionsRanging", "regionsMonitoring", "microRegionsMonitoring", "feralBeacons",
                "activeExitBeacons", "nakedRangedBeacons", "iBeaconCooldown", "feralBeaconCooldown", "iBeaconRanged",
                "alarmReceiverRegistered", "serviceEventReceiverRegistered", "isNakedRanging", "locked");
        // An enum is neither map nor flag, so reset() would null it. It is set to NONE because
        // tests expect that as the state before anything starts.
        field(IBeaconConsumerService.class, "state").set(null, IBeaconConsumerService.State.NONE);
        reset(IBeaconConsumerService.AlarmManagerSchedulerAndReceiver.class, "intents");
        reset(LocationFixService.class, "mGoogleApiClient", "notifier", "registered", "mContext", "lastNetworkRequestedBatch",
                "enteredGeofenceList", "appStatus");
        reset(M2MServiceUtil.class, "isInitActive", "adStatusListener");
        reset(M2MBeaconMonitor.class, "foregroundCallbacks");
        reset(ExecutorUtil.class, "deferred");
        // These fields are looked up on the runtime class of each API object, so they must exist
        // there under these names.
        field(LocationServices.GeofencingApi.getClass(), "fences").set(LocationServices.GeofencingApi, new ArrayList<>());
        field(LocationServices.GeofencingApi.getClass(), "listener").set(LocationServices.GeofencingApi, null);
        ((Map<?, ?>) field(LocationServices.FusedLocationApi.getClass(), "listeners").get(LocationServices.FusedLocationApi)).clear();
        // The State singleton also survives between tests. These are the values a fresh start
        // sees.
        State.singleton().setContext(null);
        State.singleton().setForeground(null, false);
        State.singleton().setInterstitialActionHandler(null);
        State.singleton().setLatestLocation(null);
        State.singleton().setBeaconSleepState(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
        State.singleton().clearWildRangeNum();
        // Cleared so that await and heardOf see only this test's requests.
        server.received.clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Works only on static fields, because the value is read with a null target. Maps and
     * collections are emptied in place, which also works for final ones and is seen through every
     * reference to them. Booleans become false and other non-final fields become null. Final
     * fields of any other kind are left as they are.
     */
    private static void reset(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field f = field(type, name);
            Object value = f.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (f.getType() == boolean.class || f.getType() == Boolean.class) {
                f.set(null, false);
            } else if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, null);
            }
        }
    }

    protected static String read(String name) throws Exception {
        // Reads from the same directory the server answers from, decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/inmarket", name)), "UTF-8");
    }

    /**
     * The SDK needs all three to start. Without them, M2MStartTest expects error -3 and no
     * services.
     */
    protected void withBluetoothAndPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The SDK as the server's init leaves it, with the given changes to the init answer. */
    protected M2MSvcConfig configured(String... changes) throws Exception {
        withBluetoothAndPermission();
        State.singleton().setContext(app);
        JSONObject init = new JSONObject(read("publisher-init.json"));
        for (int i = 0; i < changes.length; i += 2) {
            // Wrapping the text in {"v":...} lets JSONObject parse any JSON value, not just
            // objects.
            init.put(changes[i], new JSONObject("{\"v\":" + changes[i + 1] + "}").get("v"));
        }
        M2MSvcConfig config = M2MSvcConfig.instance(app);
        config.setPublisherId("pub-1");
        config.update(init);
        // The geofence config is stored apart from M2MSvcConfig. It is saved so that a later
        // Config.load sees these values.
        com.nortafen.m2m.internal.geofence.Config geo = com.nortafen.m2m.internal.geofence.Config.load(app);
        geo.update(init.getJSONObject("geofence"));
        geo.save();
        // A static read by the monitor, given in milliseconds. 1000L keeps the product a long, so
        // 5 s becomes 5000 ms.
        MonitorState.INSIDE_EXPIRATION_MILLIS = config.getMonitorExpireSeconds() * 1000L;
        beaconServiceBindable();
        return config;
    }

    /** Binding to the beacon service reaches it, as on a device. */
    protected void beaconServiceBindable() {
        // Each call registers the binder of a newly created IBeaconService, so bindService to that
        // component gets a live binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IBeaconService.class),
                Robolectric.buildService(IBeaconService.class).create().get().onBind(null));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Advances the looper's clock and runs everything due within the span. BeaconTest uses
        // this to reach timer deadlines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the services the SDK started, one instance per service as on a device. */
    protected void runServices() throws Exception {
        // Tasks already queued may start services, so the looper runs before the first look.
        idle();
        // Idles again after each service, because handling an intent may start further services.
        // The loop ends only when no start is pending.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            // One instance per class, created on first start and kept for the whole test. It is
            // never destroyed here.
            if (service == null) {
                service = (Service) Robolectric.buildService((Class<Service>) type, intent).create().get();
                services.put(type, service);
            }
            if (service instanceof IntentService) {
                // Calling onHandleIntent directly runs the work on the test thread, bypassing the
                // IntentService's own worker, so it finishes before the next intent.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Flags are always 0 and startId always 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits for a request to the stand-in server while the device runs; takes it off the list. */
    protected Request await(String path) throws Exception {
        // Polls for up to 10 s and returns null on timeout, so callers that read .body fail with a
        // NullPointerException. Only the first match is removed, so a second await on the same
        // path waits for another request.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            runServices();
            synchronized (server.received) {
                for (Request request : server.received) {
                    if (request.path.equals(path)) {
                        // Returning right after the removal keeps the for-each from going on over
                        // a changed list.
                        server.received.remove(request);
                        return request;
                    }
                }
            }
        }
        return null;
    }

    /** Lets the main thread run until the condition holds (at most 30 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // Never fails by itself on timeout; the caller's assertion does. It runs only the main
        // looper, not started services.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
        }
    }

    /** Lets the device run for a while, then tells whether the server heard of the path. */
    protected boolean heardOf(String path, long millis) throws Exception {
        // Always runs the full time, even after an early match, and removes nothing from the list.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            runServices();
        }
        synchronized (server.received) {
            return server.received.stream().anyMatch(r -> r.path.equals(path));
        }
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the action, or null if there is
     * none.
     */
    protected ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm of the action goes off. */
    protected void fire(String action) throws Exception {
        alarms().fireAlarm(alarm(action));
        // The alarm's intent starts a service, which only runs here.
        runServices();
    }

    protected void fix(double latitude, double longitude, float accuracy) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamped with the current wall-clock time. Accuracy is in metres, and LocationTest uses
        // 200 for a poor reading.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        runServices();
    }

    /** A beacon's iBeacon advertisement reaches the scan. */
    protected void advertise(String uuid, int major, int minor) {
        // 30-byte record: a 9-byte head, UUID bytes at 9–24, major at 25–26 and minor at 27–28
        // (high byte first), and one last fixed byte. Major 1 is written as 0x00, 0x01.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Two hex digits per byte, so the UUID needs 32 digits once the dashes are gone; fewer
            // makes substring throw. Values of 0x80 and above wrap to negative bytes, with the
            // bits unchanged.
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every registered scan callback gets the record, with a null device and RSSI -60.
            callback.onLeScan(null, -60, record);
        }
    }
}

package com.nortafen.m2m.internal;

import static com.nortafen.m2m.internal.IBeaconConsumerService.MONITORING_TIMER_ACTION;
import static com.nortafen.m2m.internal.IBeaconConsumerService.RANGING_TIMER_ACTION;
import static com.nortafen.m2m.internal.IBeaconConsumerService.SLEEPING_TIMER_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.nortafen.m2m.M2MHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconTest extends M2MHarness {

    /**
     * A UUID absent from the config, so its advertisements count as feral.
     */
    private static final String FERAL = "11111111-2222-3333-4444-555555555555";

    private void startMonitoring() throws Exception {
        // A location is set first because beacons() expects latitude 40.741 in every notify body.
        fix(40.7410, -73.9897, 10);
        IBeaconConsumerService.startService(app);
        runServices();
        assertEquals(IBeaconConsumerService.State.MONITORING, IBeaconConsumerService.getState());
    }

    private JSONArray beacons(String path) throws Exception {
        JSONObject body = new JSONObject(await(path).body);
        assertEquals(40.741, body.getDouble("latitude"), 1e-6);
        return body.getJSONArray("ibeacons");
    }

    @Test
    public void enteredRegionIsRangedAndNotifiedWithLocationOnceThenExitIsNotified() throws Exception {
        configured();
        M2MServiceUtil.setAdStatusListener(new WeakReference<>(listener));
        State.singleton().setForeground(app, true);
        startMonitoring();

        advertise(UUID, 1, 7);
        // The first advertisement of a configured UUID switches monitoring to ranging at once.
        assertEquals(IBeaconConsumerService.State.RANGING, IBeaconConsumerService.getState());
        advertise(UUID, 1, 7);
        idleFor(1200);
        fire(RANGING_TIMER_ACTION);
        JSONArray sent = beacons("/i-beacon/notify");
        assertEquals(1, sent.length());
        assertEquals(7, sent.getJSONObject(0).getInt("minor"));
        waitFor(() -> !heard.isEmpty());
        assertTrue(heard.toString(), heard.get(0).contains("Corner Grocery"));

        // asleep, then awake again: no beacon for longer than the expiration is an exit
        fire(SLEEPING_TIMER_ACTION);
        idleFor(6000);
        assertEquals(UUID.toUpperCase(), new JSONObject(await("/i-beacon/notify-exit").body).getJSONObject("ibeacon").getString("uuid"));

        // back in: the beacon notified before is still cooling down, a new one is sent
        advertise(UUID, 1, 8);
        // Minor 7 was notified before and is still cooling down, so only 8 may be sent.
        advertise(UUID, 1, 7);
        advertise(UUID, 1, 8);
        idleFor(1200);
        fire(RANGING_TIMER_ACTION);
        sent = beacons("/i-beacon/notify");
        assertEquals(1, sent.length());
        assertEquals(8, sent.getJSONObject(0).getInt("minor"));
    }

    @Test
    public void feralBeaconsGoToNotifyWildOncePerCooldown() throws Exception {
        configured();
        startMonitoring();
        advertise(FERAL, 3, 4);
        fire(MONITORING_TIMER_ACTION);
        // Feral beacons are reported when the monitoring timer fires.
        assertEquals(3, beacons("/i-beacon/notify-wild").getJSONObject(0).getInt("major"));

        fire(SLEEPING_TIMER_ACTION);
        advertise(FERAL, 3, 4);
        fire(MONITORING_TIMER_ACTION);
        // The same feral beacon within its cooldown sends nothing.
        assertFalse(heardOf("/i-beacon/notify-wild", 3000));
    }

    @Test
    public void nakedRangeAskedByTheInterstitialPageComesBackWithAllBeaconsAndLocation() throws Exception {
        configured();
        startMonitoring();
        List<String> ranged = new CopyOnWriteArrayList<>();
        // A static listener, so it stays set after this test.
        M2MWebViewActivity.rangingListener = (location, beacons) -> ranged.add(location.getLatitude() + " " + beacons.size());
        Robolectric.buildActivity(M2MWebViewActivity.class).setup().get().range();
        runServices();
        advertise(UUID, 1, 7);
        advertise(FERAL, 3, 4);
        idleFor(1200);
        fire(IBeaconConsumerService.RANGING_ACTION);
        waitFor(() -> !ranged.isEmpty());
        // The latitude from startMonitoring, and both the configured and the feral beacon.
        assertEquals("40.741 2", ranged.get(0));
    }

    @Test
    public void sleepIntervalDecaysInTheBackgroundUpToItsMaximum() throws Exception {
        configured();
        // In the background each sleep is 1.5 times the last, capped at 200 s: 60, 90, 135, then
        // 202.5 capped to 200. Each alarm is cancelled so that alarm() finds the next one.
        for (int seconds : new int[] {60, 90, 135, 200, 200}) {
            IBeaconConsumerService.startSleeping(app);
            assertEquals(seconds * 1000L, alarm(SLEEPING_TIMER_ACTION).triggerAtTime - SystemClock.elapsedRealtime());
            IBeaconConsumerService.AlarmManagerSchedulerAndReceiver.cancel(app, SLEEPING_TIMER_ACTION);
        }
        // In the foreground the sleep falls back to 60 s, in the regular sleep state.
        State.singleton().setForeground(app, true);
        IBeaconConsumerService.startSleeping(app);
        assertEquals(60000L, alarm(SLEEPING_TIMER_ACTION).triggerAtTime - SystemClock.elapsedRealtime());
        assertEquals(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP, State.singleton().getBeaconSleepState());
    }

    @Test
    public void inStoreStrategyMonitorsARegionPerConfiguredBeacon() throws Exception {
        // With both parts the key is UUID-minor-major, so major 1 minor 7 gives "-7-1"; with only
        // a major it is UUID-major. Only the full key becomes a micro region.
        configured("strategy_type", "\"in-store\"",
                "beacons", "[{\"uuid\":\"" + UUID + "\",\"major\":1,\"minor\":7},{\"uuid\":\"" + UUID + "\",\"major\":2}]");
        startMonitoring();
        String u = UUID.toUpperCase();
        assertEquals(new TreeSet<>(Arrays.asList(u, u + "-7-1", u + "-2")), new TreeSet<>(regions("regionsMonitoring").keySet()));
        assertEquals(Collections.singleton(u + "-7-1"), regions("microRegionsMonitoring").keySet());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> regions(String name) throws Exception {
        Field f = IBeaconConsumerService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<String, ?>) f.get(null);
    }

    @Test
    public void timerWithAWrongSignatureIsRefused() throws Exception {
        configured();
        IBeaconConsumerService.startService(app);
        // Cleared so that peekNextStartedService sees only what the broadcasts start.
        shadowOf(app).clearStartedServices();
        Intent timer = new Intent(SLEEPING_TIMER_ACTION).setPackage(app.getPackageName());
        // With forged extras the receiver must start nothing.
        timer.putExtra("m2m.sign.uuid", "forged").putExtra("m2m.sign.hmac", "0000");
        app.sendBroadcast(timer);
        idle();
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(M2MServiceUtil.validateIntentSignature(app, timer));

        M2MServiceUtil.addIntentSignature(app, timer);
        app.sendBroadcast(timer);
        idle();
        assertNotNull(shadowOf(app).peekNextStartedService());

        // a key that cannot sign gives an empty signature, which proves nothing
        configured("notification_secret", "\"\"");
        M2MServiceUtil.addIntentSignature(app, timer);
        assertEquals("", timer.getStringExtra("m2m.sign.hmac"));
        assertFalse(M2MServiceUtil.validateIntentSignature(app, timer));
    }
}

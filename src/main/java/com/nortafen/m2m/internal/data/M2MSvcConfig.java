package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's configuration: what the publisher set (its id, opt-ins) and what the server's init
 * answer gives (timers, beacon UUIDs, strategy, cooldowns), kept in the app's preferences.
 */
public class M2MSvcConfig {

    private static final String PREFS = "inmarket.M2MSvcConfig";
    private static M2MSvcConfig instance;

    private final SharedPreferences prefs;
    private JSONObject server;

    /**
     * A stored block that is not valid JSON is dropped, so every server value reads as its
     * default.
     */
    private M2MSvcConfig(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            server = new JSONObject(prefs.getString("server", "{}"));
        } catch (JSONException e) {
            server = new JSONObject();
        }
    }

    /**
     * A new instance is made only when the preferences object differs from the one held;
     * synchronized so two callers can't both build one.
     */
    public static synchronized M2MSvcConfig instance(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (instance == null || instance.prefs != prefs) {
            instance = new M2MSvcConfig(prefs);
        }
        return instance;
    }

    /** Takes the configuration from the server's init answer. */
    public synchronized void update(JSONObject data) {
        server = data;
        // apply() writes in the background; reads through this instance see the new block at once.
        prefs.edit().putString("server", data.toString()).apply();
    }

    public void setPublisherId(String publisherId) {
        prefs.edit().putString("publisherId", publisherId).apply();
    }

    public String getPublisherId() {
        return prefs.getString("publisherId", null);
    }

    public String getPublisherUserId() {
        return prefs.getString("publisherUserId", null);
    }

    public boolean isOptedInForPush() {
        return prefs.getBoolean("optedInForPush", false);
    }

    public boolean isDemoModeOn() {
        return prefs.getBoolean("demoMode", false);
    }

    /**
     * Geofencing is on until the publisher turns it off, unlike the other opt-ins.
     */
    public boolean isOptedInForGeofencing() {
        return prefs.getBoolean("optedInForGeofencing", true);
    }

    public boolean isStopped() {
        return prefs.getBoolean("stopped", false);
    }

    /** The key that signs the SDK's own intents: the server's, else one made for this install. */
    public synchronized String getNotificationSecret() {
        String secret = server.optString("notification_secret", null);
        if (secret == null) {
            secret = prefs.getString("localSecret", null);
            if (secret == null) {
                secret = UUID.randomUUID().toString();
                prefs.edit().putString("localSecret", secret).apply();
            }
        }
        return secret;
    }

    /**
     * Both must hold: not stopped here and "enabled" true in the server block, so no server answer
     * means no start.
     */
    public boolean shouldStart() {
        return !isStopped() && server.optBoolean("enabled", false);
    }

    /**
     * 0 when the server gives no interval.
     */
    public int getInitInterval() {
        return server.optInt("init_interval", 0);
    }

    public int getMonitorExpireSeconds() {
        return server.optInt("monitor_expire_seconds", 30);
    }

    public boolean monitorInForeground() {
        return server.optBoolean("monitor_in_foreground", true);
    }

    public boolean isEnableDebugLog() {
        return server.optBoolean("enable_debug_log", false);
    }

    public int getRefreshLocationTimeout() {
        return server.optInt("refresh_location_timeout", 5);
    }

    public String getStrategyType() {
        return server.optString("strategy_type", "regular");
    }

    /**
     * Never null: empty when the server names no UUIDs.
     */
    public List<String> getProximityUuids() {
        List<String> uuids = new ArrayList<>();
        JSONArray array = server.optJSONArray("proximity_uuids");
        for (int i = 0; array != null && i < array.length(); i++) {
            uuids.add(array.optString(i));
        }
        return uuids;
    }

    /** The in-store beacons; major or minor -1 where the server names none. */
    public List<IBeacon> getBeaconsList() {
        // Null, unlike getProximityUuids, when the server block has no "beacons" array.
        JSONArray array = server.optJSONArray("beacons");
        if (array == null) {
            return null;
        }
        List<IBeacon> beacons = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            IBeacon beacon = new IBeacon();
            beacon.setProximityUuid(json.optString("uuid"));
            beacon.setMajor(json.optInt("major", -1));
            beacon.setMinor(json.optInt("minor", -1));
            beacons.add(beacon);
        }
        return beacons;
    }

    public int getMonitorSessionTime() {
        return server.optInt("monitor_session_time", 10);
    }

    public int getMonitorSleepInterval() {
        return server.optInt("monitor_sleep_interval", 60);
    }

    public int getMonitorMaxSleepInterval() {
        return server.optInt("monitor_max_sleep_interval", 900);
    }

    public int getMonitorPercentageDecay() {
        return server.optInt("monitor_percentage_decay", 50);
    }

    public int getSessionTime() {
        return server.optInt("session_time", 10);
    }

    public int getInStoreRangingTime() {
        return server.optInt("in_store_ranging_time", 30);
    }

    public int getFeralBeaconCooldown() {
        return server.optInt("feral_beacon_cooldown", 3600);
    }

    public int getIBeaconCooldown() {
        return server.optInt("ibeacon_cooldown", 3600);
    }

    /**
     * Null when the server gives no instance id; the signature likewise.
     */
    public String getInstanceId() {
        return server.optString("instance_id", null);
    }

    public String getInstanceIdSignature() {
        return server.optString("instance_id_signature", null);
    }
}

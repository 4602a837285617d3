package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.IoUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * The location side's configuration (from the server's init answer) and the sniff-and-tell state,
 * kept in a file of the app's storage.
 */
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String FILE = "inmarket.geofence.Config.ser";

    /**
     * Transient so the path is not written into the file; load sets it each time.
     */
    private transient File file;
    public boolean useGeoFenceApi = true;
    /** Seconds between location fixes. */
    public int sleepSeconds = 300;
    /** Feet around a store when the server gives it no radius. */
    public int topOppRange = 500;
    public int minDwellTimeForValidEntry = 60;
    /** Metres the device moves from the last fetch before nearby locations are fetched again. */
    public int refreshDistance = 1000;
    private SniffAndTellConfig sniffAndTellConfig;

    public static Config load(Context context) {
        File file = new File(context.getApplicationContext().getFilesDir(), FILE);
        Object o = IoUtil.deserializeObject(file);
        // A missing or unreadable file, or one holding another type, gives the defaults.
        Config config = o instanceof Config ? (Config) o : new Config();
        config.file = file;
        return config;
    }

    /**
     * Nothing reaches the file until this is called; update alone changes only this object.
     */
    public void save() {
        IoUtil.serializeObject(file, this);
    }

    /** Takes the "geofence" block of the server's init answer. */
    public void update(JSONObject json) {
        // Keys absent from json keep the current values, unlike M2MSvcConfig.update, which
        // replaces the whole block.
        useGeoFenceApi = json.optBoolean("use_geofence_api", useGeoFenceApi);
        sleepSeconds = json.optInt("sleep_seconds", sleepSeconds);
        topOppRange = json.optInt("top_opp_range", topOppRange);
        minDwellTimeForValidEntry = json.optInt("min_dwell_time", minDwellTimeForValidEntry);
        refreshDistance = json.optInt("refresh_distance", refreshDistance);
    }

    public SniffAndTellConfig getSniffAndTellConfig() {
        return sniffAndTellConfig;
    }

    public void setSniffAndTellConfig(SniffAndTellConfig sniffAndTellConfig) {
        this.sniffAndTellConfig = sniffAndTellConfig;
    }
}

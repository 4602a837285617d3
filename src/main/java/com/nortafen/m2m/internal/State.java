package com.nortafen.m2m.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

/**
 * The SDK's running state: the app's context and foreground, the device id, the latest location,
 * the beacon scan times and sleep state, Bluetooth availability and the interstitial waiting to be shown.
 */
public final class State {

    /**
     * The sleep mode of the beacon scans.
     */
    public enum BEACON_SLEEP_STATE {
        REGULAR_BEACON_SLEEP,
        BEACON_SLEEP_DECAY,
        INSIDE_GEOFENCE_RESET_BEACON_SLEEP
    }

    private static final String PREFS = "inmarket.State";
    /**
     * Fields held here are lost with the process. Only the Bluetooth availability and the last
     * init time live in preferences and survive.
     */
    private static final State INSTANCE = new State();

    private Context context;
    private boolean foreground;
    private DisplayInterstitialActionHandler interstitialActionHandler;
    private String deviceUuid;
    private String deviceUuidType;
    private boolean limitAdTracking;
    private String publisherLink;
    private String publisherNotifyTitle;
    private boolean adNotify;
    private Location latestLocation;
    private int geofenceLocRefreshRetries;
    private long rangeStartTime;
    private long rangeEndTime;
    private BEACON_SLEEP_STATE beaconSleepState = BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP;
    private int wildRangeNum;

    private State() {
    }

    public static State singleton() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context is not used; the answer is the flag held in memory.
     */
    public boolean isForeground(Context context) {
        return foreground;
    }

    public void setForeground(Context context, boolean foreground) {
        this.foreground = foreground;
    }

    public DisplayInterstitialActionHandler getInterstitialActionHandler() {
        return interstitialActionHandler;
    }

    public void setInterstitialActionHandler(DisplayInterstitialActionHandler interstitialActionHandler) {
        this.interstitialActionHandler = interstitialActionHandler;
    }

    public void setDeviceUuid(String type, String uuid) {
        this.deviceUuidType = type;
        this.deviceUuid = uuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceUuidType() {
        return deviceUuidType;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public String getPublisherLink() {
        return publisherLink;
    }

    public String getPublisherNotifyTitle() {
        return publisherNotifyTitle;
    }

    public boolean isAdNotify() {
        return adNotify;
    }

    public Location getLatestLocation() {
        return latestLocation;
    }

    public void setLatestLocation(Location latestLocation) {
        this.latestLocation = latestLocation;
    }

    /**
     * The underscored names are kept as the callers use them.
     */
    public void setGeofence_loc_refresh_retries_current(int retries) {
        this.geofenceLocRefreshRetries = retries;
    }

    public int getGeofence_loc_refresh_retries_current() {
        return geofenceLocRefreshRetries;
    }

    public void setRangeStartTime(long rangeStartTime) {
        this.rangeStartTime = rangeStartTime;
    }

    public void setRangeEndTime(long rangeEndTime) {
        this.rangeEndTime = rangeEndTime;
    }

    public BEACON_SLEEP_STATE getBeaconSleepState() {
        return beaconSleepState;
    }

    public void setBeaconSleepState(BEACON_SLEEP_STATE beaconSleepState) {
        this.beaconSleepState = beaconSleepState;
    }

    public void clearWildRangeNum() {
        wildRangeNum = 0;
    }

    /** Counts a notify-wild answered with a sniff-and-tell block; gives the new count. */
    public int incrementWildRangeNum() {
        // Starts from 0 after clearWildRangeNum, so the first call gives 1.
        return ++wildRangeNum;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isBleObtainable(Context context) {
        return prefs(context).getBoolean("bleObtainable", false);
    }

    public void setBleObtainable(Context context, boolean obtainable) {
        prefs(context).edit().putBoolean("bleObtainable", obtainable).apply();
    }

    public int getBleLastObtained(Context context) {
        // Gives 0 when nothing has been stored.
        return prefs(context).getInt("bleLastObtained", 0);
    }

    public void setBleLastObtained(Context context, int last) {
        prefs(context).edit().putInt("bleLastObtained", last).apply();
    }

    /** True when no init has been done within the server's init interval. */
    public static boolean isInitIntervalExpired(Context context) {
        // With no init stored, lastInit is 0, so the interval counts as expired before the first
        // init.
        long lastInit = prefs(context).getLong("lastInit", 0);
        // The server's interval is in seconds. For example, 3,600 s becomes 3,600,000 ms, and
        // 1000L makes the product a long.
        long interval = M2MSvcConfig.instance(context).getInitInterval() * 1000L;
        return System.currentTimeMillis() - lastInit >= interval;
    }

    public static void setInitDone(Context context) {
        prefs(context).edit().putLong("lastInit", System.currentTimeMillis()).apply();
    }
}

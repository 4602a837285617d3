package com.nortafen.m2m.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.geofence.SniffAndTellConfig;
import com.nortafen.m2m.internal.geofence.locations.LocationFixService;
import com.nortafen.m2m.internal.geofence.utils.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.IBeaconNotifyExitNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyWildNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeacon;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconConsumer;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconManager;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.MonitorNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.RangeNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.Region;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.IBeaconService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IBeaconConsumerService extends Service implements IBeaconConsumer {
    public static final String TAG = "inmarket."+IBeaconConsumerService.class.getSimpleName();
    public static String SHUTDOWN_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".SHUTDOWN_ACTION";
    public static String PAUSE_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".PAUSE_ACTION";
    public static String CLEAR_ALL_RANGING = IBeaconConsumerService.class.getCanonicalName() + ".CLEAR_ALL_RANGING";
    public static String CLEAR_ALL_MONITORING = IBeaconConsumerService.class.getCanonicalName() + ".CLEAR_ALL_MONITORING";
    public static String DO_NAKED_RANGE = IBeaconConsumerService.class.getCanonicalName() + ".DO_NAKED_RANGE";
    public static String STOP_NAKED_RANGE = IBeaconConsumerService.class.getCanonicalName() + ".STOP_NAKED_RANGE";
    public static String SLEEPING_TIMER_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_SLEEPING_TIMER_ACTION";
    public static String SPECIAL_SLEEPING_TIMER_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_SPECIAL_SLEEPING_TIMER_ACTION";
    public static String MONITORING_TIMER_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_MONITORING_TIMER_ACTION";
    public static String RANGING_TIMER_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_RANGING_TIMER_ACTION";
    public static String SPECIAL_RANGING_TIMER_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_SPECIAL_RANGING_TIMER_ACTION";
    public static String RANGING_ACTION = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_RANGING_ACTION";
    private static final int NOTIFICATION_ID = 926343543;
    private static Map<String, Region> regionsRanging = new HashMap<String, Region>();
    private static Map<String, Region> regionsMonitoring = new HashMap<String, Region>();
    private static Map<String, Region> microRegionsMonitoring = new HashMap<String, Region>();
    private static Map<String, com.nortafen.m2m.internal.data.IBeacon> feralBeacons = new HashMap<String, com.nortafen.m2m.internal.data.IBeacon>();


    private static ArrayList<Region> activeExitBeacons = new ArrayList<Region>();


    private static boolean isNakedRanging = false;
    private static List<com.nortafen.m2m.internal.data.IBeacon> nakedRanges = new ArrayList<>();
    /**
     * This map is written from the range callback and read in _broadcastRange without an outer
     * monitor, so it is a synchronized map.
     */
    private static Map<String,com.nortafen.m2m.internal.data.IBeacon> nakedRangedBeacons = Collections.synchronizedMap(new HashMap<String, com.nortafen.m2m.internal.data.IBeacon>());

    private static Map<String, Date> iBeaconCooldown = new HashMap<String, Date>();
    private static Map<String, Long> feralBeaconCooldown = new HashMap<String, Long>();

    private static final Map<String, com.nortafen.m2m.internal.data.IBeacon> iBeaconRanged = new HashMap<String, com.nortafen.m2m.internal.data.IBeacon>();
    private static int currentSleepInterval = 0;
    private static int scanCount = 0;
    private static Date lastStateChange = new Date();
    private static State state = State.NONE;
    private static LinkedList<OnStateChangeListener> stateChangeListeners = new LinkedList<OnStateChangeListener>();
    /**
     * The flags keep each receiver registered only once per process. They are guarded by the
     * receiver objects' monitors.
     */
    private static Boolean alarmReceiverRegistered = false;
    private static final AlarmManagerSchedulerAndReceiver alarmReceiver = new AlarmManagerSchedulerAndReceiver();
    private static Boolean serviceEventReceiverRegistered = false;

    public static void startService(final Context appContext) {
        com.nortafen.m2m.internal.State.singleton().setContext(appContext.getApplicationContext());
        //load saved objects if any from file
        feralBeaconCooldown = (Map<String, Long>) IoUtil.deserializeObject(new File(appContext.getCacheDir(), "feralBeaconCoolDown"));
        if (feralBeaconCooldown == null) {
            feralBeaconCooldown = new HashMap<String, Long>();
        } else {
            Log.BT.i("inmarket.FERALBEACON", "feralBeaconCooldown:" + feralBeaconCooldown.toString());
        }

        Log.BT.d(TAG, "static startService() entered for " + appContext.getPackageName());
        synchronized (activeExitBeacons) {
            // Exit notifications may be sent again for regions from the previous cycle.
            activeExitBeacons.clear();
            Log.BT.d(TAG, "current Active Threads" + ExecutorUtil.getAllActiveTasks() + "size of activeExitBeacons " + activeExitBeacons.size());
        }
        if (ExecutorUtil.getAllActiveTasks() > 0) {
            ExecutorUtil.removeAllTasks();
            Log.BT.d(TAG, "current Active Threads" + ExecutorUtil.getAllActiveTasks());
        }
        final M2MUtil ibu = new M2MUtil(appContext);
        try {
            if (ibu.verifyBluetooth() == Boolean.TRUE) {
                setState(State.STARTINGUP);

                Intent sleepingIntent = new Intent(SLEEPING_TIMER_ACTION);
                sleepingIntent.setPackage(appContext.getPackageName());
                M2MServiceUtil.addIntentSignature(appContext, sleepingIntent);

                synchronized (alarmReceiver) {
                    if (!alarmReceiverRegistered) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(MONITORING_TIMER_ACTION);
                        intentFilter.addAction(RANGING_TIMER_ACTION);
                        intentFilter.addAction(SLEEPING_TIMER_ACTION);
                        intentFilter.addAction(SPECIAL_SLEEPING_TIMER_ACTION);
                        intentFilter.addAction(SPECIAL_RANGING_TIMER_ACTION);
                        intentFilter.addAction(RANGING_ACTION);
                        Log.BT.v("inmarket.BLESTATE", String.format(Locale.US,"registering alarmReceiver for %d actions",intentFilter.countActions()));
                        appContext.registerReceiver(alarmReceiver, intentFilter);
                        alarmReceiverRegistered = true;
                    }
                }

                synchronized (serviceEventReceiver) {
                    if (!serviceEventReceiverRegistered) {
                        Log.BT.v("inmarket.BLESTATE", "registering serviceEventReceiver for "
                                + IBeaconService.EVENT_ACTION);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(IBeaconService.EVENT_ACTION);
                        final Context ctx = appContext.getApplicationContext();
                        ctx.registerReceiver(
                                serviceEventReceiver, intentFilter);
                        serviceEventReceiverRegistered = true;
                    }
                }

                final Intent intent = new Intent(appContext, IBeaconConsumerService.class);
                intent.setPackage(appContext.getPackageName());
                M2MServiceUtil.addIntentSignature(appContext, intent);
                appContext.startService(intent);

            } else {
                setState(State.UNSUPPORTED);
            }
        } catch (Exception e) {
            setState(State.UNSUPPORTED);
        }
    }

    private static final BroadcastReceiver serviceEventReceiver = new BroadcastReceiver() {
        private Context context;
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.BT.d("BROADCASTS",
                    String.format("IBeaconConsumerService.serviceEventReceiver::onReceive() - receiving action %s, for package %s", intent.getAction(), intent.getPackage()));
            if (!context.getPackageName().equals(intent.getPackage())) {
                Log.BT.w(TAG, String.format("Intent received did not match %s", context.getPackageName()));
                return;
            }
            Log.BT.v("inmarket.BLESTATE", "entering serviceEventReceiver.onReceive()");
            // The receiving context is kept so that sendDeviceLogEntryBLE can reach the
            // application context.
            this.context = context;
            final Context appContext = context.getApplicationContext();
            final String action = intent.getAction();
            if (IBeaconService.EVENT_ACTION.equals(action)) {
                final String eventName = intent.getStringExtra("event");
                IBeaconService.IBeaconServiceEvent event = IBeaconService.IBeaconServiceEvent.valueOf(eventName);
                if (event.equals(IBeaconService.IBeaconServiceEvent.BLE_ADAPTER_AVAILABLE)) {
                    // The BLE counter is positive for a run of AVAILABLE events and negative for a
                    // run of UNAVAILABLE-type events, and it resets to 0 when the run flips. For
                    // example, AVAILABLE, AVAILABLE, AVAILABLE stores 1, then logs and stores 2,
                    // then does nothing. The device log entry is sent once per run, on its second
                    // event.
                    int last = 0;
                    if(!com.nortafen.m2m.internal.State.singleton().isBleObtainable(appContext)){
                        com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext,0);
                        com.nortafen.m2m.internal.State.singleton().setBleObtainable(appContext,true);
                    }else{
                        last = com.nortafen.m2m.internal.State.singleton().getBleLastObtained(appContext);
                    }
                    Log.BT.v("inmarket.BLESTATE", "serviceEventReceiver.onReceive() - "+last+">=1");
                    if (last >= 1) {
                        if (last == 1) {
                            sendDeviceLogEntryBLE(event.toString());
                            com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext, last + 1);
                        }
                    } else {
                        com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext, last + 1);
                    }
                } else if (event.equals(IBeaconService.IBeaconServiceEvent.BLE_ADAPTER_UNAVAILABLE)
                        || event.equals(IBeaconService.IBeaconServiceEvent.BLE_ADAPTER_DEADOBJECT)
                        || event.equals(IBeaconService.IBeaconServiceEvent.BLE_ADAPTER_STOPSCANLE_NPE)) {
                    // This mirrors the available branch with negative numbers. The counter goes 0,
                    // -1, then logs at -1 and stores -2, and further events leave it at -2.
                    int last = 0;
                    if(com.nortafen.m2m.internal.State.singleton().isBleObtainable(appContext)){
                        com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext,0);
                        com.nortafen.m2m.internal.State.singleton().setBleObtainable(appContext,false);
                    }else{
                        last = com.nortafen.m2m.internal.State.singleton().getBleLastObtained(appContext);
                    }
                    Log.BT.v("inmarket.BLESTATE", "serviceEventReceiver.onReceive() - "+last+"<=-1");
                    if (last <= -1) {
                        if (last == -1 ) {
                            sendDeviceLogEntryBLE(event.toString());
                            com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext, last - 1);
                        }
                    } else {
                        com.nortafen.m2m.internal.State.singleton().setBleLastObtained(appContext, last - 1);
                    }
                }
            }
        }

        private void sendDeviceLogEntryBLE(final String data) {
            Log.BT.v("inmarket.BLESTATE", "serviceEventReceiver.sendDeviceLogEntryBLE("+data+")");
            M2MServiceUtil.sendDeviceLogEntry(context.getApplicationContext(),"ble",data);
        }
    };

    /**
     * SHUTTINGDOWN is set before the intent is sent so that updateState cannot overwrite it
     * meanwhile.
     */
    public static void stopService(final Context appContext) {
        Log.BT.v(TAG, "static stopService() entered for " + appContext.getPackageName());

        setState(State.SHUTTINGDOWN);
        // now, send the shutdown intent!
        final Intent intent = new Intent(appContext, IBeaconConsumerService.class);
        intent.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, intent);
        intent.setAction(SHUTDOWN_ACTION);
        appContext.startService(intent);
    }

    public static void pauseService(final Context appContext) {
        Log.BT.v(TAG, "static pauseService() entered for " + appContext.getPackageName());

        // SLEEPING is set first so region changes during the pause do not change the state.
        setState(State.SLEEPING);

        // now, send the pause intent!
        final Intent intent = new Intent(appContext, IBeaconConsumerService.class);
        intent.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, intent);
        intent.setAction(PAUSE_ACTION);
        appContext.startService(intent);
    }

    public static void clearAllRanging(final Context appContext) {
        Log.BT.v(TAG, "static clearAllRanging() entered for " + appContext.getPackageName());

        // now, send the clearAllRanging intent!
        final Intent intent = new Intent(appContext, IBeaconConsumerService.class);
        intent.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, intent);
        intent.setAction(IBeaconConsumerService.CLEAR_ALL_RANGING);
        appContext.startService(intent);
    }
    public static void stopNakedRanging(final Context appContext){
        Log.BT.v(TAG, "static stopNakedRanging()");
        // The end of the range window is recorded before naked ranging is stopped.
        com.nortafen.m2m.internal.State.singleton().setRangeEndTime(new Date().getTime());
        // now, send the stop naked range intent!
        final Intent i = new Intent(appContext, IBeaconConsumerService.class);
        i.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, i);
        i.setAction(IBeaconConsumerService.STOP_NAKED_RANGE);
        appContext.startService(i);
    }

    public static void clearAllMonitoring(final Context appContext) {
        Log.BT.v(TAG, "static clearAllMonitoring() entered for " + appContext.getPackageName());

        // now, send the clearAllMonitoring intent!
        final Intent intent = new Intent(appContext, IBeaconConsumerService.class);
        intent.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, intent);
        intent.setAction(IBeaconConsumerService.CLEAR_ALL_MONITORING);
        appContext.startService(intent);
    }

    public static void clearAll(final Context appContext) {
        Log.BT.v(TAG, "static clearAll() entered for " + appContext.getPackageName());

        IBeaconConsumerService.clearAllRanging(appContext);
        IBeaconConsumerService.clearAllMonitoring(appContext);
    }

    public static void startSleeping(final Context appContext) {
        Log.PUB_INFO.i("inmarket.M2M","static startSleeping() entered for " + appContext.getPackageName());
        pauseService(appContext);
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(appContext);
        com.nortafen.m2m.internal.State bState = com.nortafen.m2m.internal.State.singleton();
        Config config = Config.load(appContext);
        if (config!=null && config.useGeoFenceApi) {
            // The REGULAR state keeps the base interval and switches to DECAY once the app is in
            // the background. From the next sleep on, the interval then grows.
            if (bState.getBeaconSleepState() == com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP) {
                currentSleepInterval = m2mServiceconfig.getMonitorSleepInterval();
                if(!bState.isForeground(appContext))
                {
                    bState.setBeaconSleepState(com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.BEACON_SLEEP_DECAY);
                }
            } else if (bState.getBeaconSleepState() == com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.INSIDE_GEOFENCE_RESET_BEACON_SLEEP) {
                // After a geofence reset the interval returns to the base value. Decay applies
                // next unless the app is in the foreground.
                currentSleepInterval = m2mServiceconfig.getMonitorSleepInterval();
                bState.setBeaconSleepState(com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.BEACON_SLEEP_DECAY);
                if(bState.isForeground(appContext))
                {
                    bState.setBeaconSleepState(com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
                }
            }else{
                if(!bState.isForeground(appContext)) {
                    int maxSleepInterval = m2mServiceconfig.getMonitorMaxSleepInterval();
                    int decayPercentage = m2mServiceconfig.getMonitorPercentageDecay();
                    // The sleep interval grows geometrically while in the background, rounded to
                    // whole seconds and capped. For example, 60 s at 50 % gives a decay of 30, so
                    // the next sleep is 90 s, then 135 s, and so on up to the maximum. With 45 s
                    // at 15 %, 6.75 rounds to 7, giving 52 s.
                    int decayValue = (int) Math.round((double) currentSleepInterval * decayPercentage / 100.0);
                    int newSleepInterval = currentSleepInterval + decayValue;
                    Log.BT.v(TAG, "currentSleepInterval " + currentSleepInterval +
                            " newSleepInterval " + newSleepInterval +
                            " decay percentage " + decayPercentage +
                            " decayValue " + decayValue +
                            " maxSleepInterval " + maxSleepInterval);
                    if (newSleepInterval > maxSleepInterval) {
                        newSleepInterval = maxSleepInterval;
                    }
                    currentSleepInterval = newSleepInterval;
                }else{
                    // In the foreground the interval is held at the base value and the state goes
                    // back to REGULAR.
                    currentSleepInterval = m2mServiceconfig.getMonitorSleepInterval();
                    bState.setBeaconSleepState(com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
                }
            }
        } else {
            // Without geofence config the sleep interval never decays.
            currentSleepInterval = m2mServiceconfig.getMonitorSleepInterval();
        }
        Log.PUB_INFO.i("inmarket.M2M","startSleeping for " + appContext.getPackageName() + " for " + currentSleepInterval + " seconds");
        Log.BT.v(TAG, "static startSleeping() entered for " + appContext.getPackageName() + " for " + currentSleepInterval+" with "+m2mServiceconfig.getMonitorSleepInterval()+" bstate "+bState.getBeaconSleepState().toString());
        // The interval is in seconds. If a SLEEPING_TIMER_ACTION is already pending and nothing is
        // locked, schedule() keeps the older deadline and the value computed here is not used.
        AlarmManagerSchedulerAndReceiver.schedule(appContext, SLEEPING_TIMER_ACTION, currentSleepInterval);
    }

    public static void startShuttingDown(final Context appContext) {
        Log.BT.v(TAG, "static startShuttingDown() entered for " + appContext.getPackageName());
        stopService(appContext);
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(appContext);
        Log.BT.v("SOWRITEST", "static startShuttingDown() entered for " + appContext.getPackageName() + " for " + m2mServiceconfig.getMonitorSleepInterval());
        // Shutting down always uses the base interval, with no decay.
        AlarmManagerSchedulerAndReceiver.schedule(appContext, IBeaconConsumerService.SLEEPING_TIMER_ACTION, m2mServiceconfig.getMonitorSleepInterval());
    }


    /**
     * isStarted is true for STARTINGUP, MONITORING, RANGING and PAUSED, and false for the rest.
     */
    public enum State {
        NONE(false),
        UNSUPPORTED(false),
        STARTINGUP(true),
        MONITORING(true),
        RANGING(true),
        SLEEPING(false),
        SHUTTINGDOWN(false),
        OFF(false),
        PAUSED(true);

        private boolean isStarted;

        private State(final boolean isStarted) {
            this.isStarted = isStarted;
        }

        public boolean isStarted() {
            return isStarted;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private MonitorNotifier monitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(final Region region) {
            Log.BT.v("inmarket.MONITORING", "MonitorNotifier::didEnterRegion(" + region + ")");
            final String key = uuidKeyFor(region);
            String msgHeader = "";
            synchronized (regionsMonitoring) {
                try {
                    // if we're already ranging on this region, don't start another!
                    if (!regionsRanging.containsKey(key)) {
                        msgHeader = "Kicking off ranging.  Entered region ";
                        // The ranging region carries only the UUID, with null major and minor. Its
                        // unique id equals the regionsRanging key used by startRangingFor and
                        // stopRangingFor.
                        final Region uuidRegion = new Region(key.toUpperCase(), key.toUpperCase(), null, null);
                        startRangingFor(uuidRegion);
                    } else {
                        msgHeader = "Already ranging, so will not start another.  Entered region ";
                        Log.BT.d("inmarket.RANGING", "MonitorNotifier:: Already ranging operation for " + key);
                    }
                } catch (final Throwable t) {
                    msgHeader="An exception occurred: " + t.getMessage() + ".  On entering region ";
                    // The exception is rethrown after the finally block has logged the region
                    // entry with the exception message.
                    throw new RuntimeException(t);
                } finally {
                    M2MServiceUtil.sendDeviceLogEntry(getApplicationContext(),"region-entry", msgHeader + region.toString());
                }
            }
        }

        @Override
        public void didExitRegion(final Region region) {
            Log.BT.v("inmarket.MONITORING", "MonitorNotifier::didExitRegion(" + region + ")");
            M2MServiceUtil.sendDeviceLogEntry(getApplicationContext(),"region-exit","Exited region " + region.toString());
            stopRangingFor(region);
            //initiate a notify exit
            synchronized (activeExitBeacons) {
                // Each region gets at most one exit notification until it leaves this list. In
                // this class the list is emptied only in startService.
                if (activeExitBeacons.contains(region)) {
                    Log.BT.i("SOWRITEST", "already active iBeaconExitNotifyRequest for " + region);

                } else {
                    activeExitBeacons.add(region);
                    initiateNotifyExit(region);
                    Log.BT.i("SOWRITEST", "size of activeExitBeacons " + activeExitBeacons.size());
                }
            }
        }

        @Override
        public void didDetermineStateForRegion(final int state, final Region region) {
            M2MServiceUtil.sendDeviceLogEntry(getApplicationContext(),"region-exit","Did determine a " + (state == MonitorNotifier.OUTSIDE ? "outside" : "inside") + " state for region " + region.toString());
            Log.BT.v("inmarket.MONITORING", "MonitorNotifier::didDetermineStateForRegion(" + state + "," + region + ")");
        }

        @Override
        public void didSeeFeralBeacon(final IBeacon ibeacon) {
            M2MServiceUtil.sendDeviceLogEntry(getApplicationContext(),"feral-beacons-seen","Did see a feral beacon" + ibeacon.toString());
            synchronized (feralBeacons) {
                final String key = keyFor(ibeacon);
                if(feralBeacons.containsKey(key)) {
                    com.nortafen.m2m.internal.data.IBeacon b = feralBeacons.get(key);
                    long count = b.getCount();
                    count ++;
                    b.setCount(count);
                    feralBeacons.put(key, b);
                    Log.BT.d("inmarket.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - " + key + "already exists, seen before " + b.getCount());
                }
                else {
                    Log.BT.d("inmarket.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - adding " + key + "to feral beacon list");
                    feralBeacons.put(key, new com.nortafen.m2m.internal.data.IBeacon(ibeacon));
                }
            }
        }
    };

    private RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(final Collection<IBeacon> rangedBeacons, final Region region) {
            if(region != null) {
                Log.BT.v("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - " + rangedBeacons.size()+" iBeacons in Region " + region);

                synchronized (regionsRanging) {
                    // A region reported by ranging is recorded under its uppercased unique id if
                    // it is not yet known, so that clearAllRanging can stop it.
                    final String key = region.getUniqueId().toUpperCase();
                    if (!regionsRanging.containsKey(key)) {
                        regionsRanging.put(key, region);
                    }
                }
            }

            for (final IBeacon rangedBeacon : rangedBeacons) {
                String key = keyFor(rangedBeacon);

                // Naked Ranging
                if(isNakedRanging){
                    if(!nakedRangedBeacons.containsKey(key)){
                        Log.BT.v("inmarket.RANGING", "NakedRanged::didRangeBeaconsInRegion() - iBeacon " + key + " will be sent to the /i-beacon/notify endpoint.");
                        final com.nortafen.m2m.internal.data.IBeacon foundIbeacon = new com.nortafen.m2m.internal.data.IBeacon(rangedBeacon);
                        // Timestamps are in seconds since the epoch, which is why the value is
                        // divided by 1000.
                        foundIbeacon.setTimestamp(new Date().getTime() / 1000);
                        nakedRangedBeacons.put(key, foundIbeacon);
                    }
                    else {
                        com.nortafen.m2m.internal.data.IBeacon b = nakedRangedBeacons.get(key);
                        long count = b.getCount();
                        count ++;
                        b.setCount(count);
                        nakedRangedBeacons.put(key, b);
                        Log.BT.v("inmarket.RANGING", "NakedRanged::didRangeBeaconsInRegion() - iBeacon " + key + " already to be sent to the /i-beacon/notify endpoint.");
                    }
                }

                synchronized (iBeaconRanged) {
                    // skip beacons that are still cooling down
                    synchronized (iBeaconCooldown) {
                        // An expired cooldown entry is removed at the first sighting after it
                        // ends. Only beacons still cooling skip the rest of the loop.
                        if (iBeaconCooldown.containsKey(key)) {
                            final Date cooledUntil = iBeaconCooldown.get(key);
                            final Date now = new Date();
                            if (now.after(cooledUntil)) {
                                Log.BT.d("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - IBeacon " + key + " has been cool for " + (now.getTime() - cooledUntil.getTime()) + " milliseconds now.");
                                iBeaconCooldown.remove(key);
                            } else {
                                Log.BT.d("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - IBeacon " + key + " has NOT cooled down yet, still " + (cooledUntil.getTime() - now.getTime()) + " milliseconds to go.");
                                continue;
                            }
                        }
                    }
                    if (!iBeaconRanged.containsKey(key)) {
                        Log.BT.v("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - iBeacon " + key + " will be sent to the /i-beacon/notify endpoint.");
                        final com.nortafen.m2m.internal.data.IBeacon foundIbeacon = new com.nortafen.m2m.internal.data.IBeacon(rangedBeacon);
                        foundIbeacon.setTimestamp(new Date().getTime() / 1000);
                        iBeaconRanged.put(key, foundIbeacon);
                    }
                    else {
                        // A repeated sighting only raises the count. The timestamp of the first
                        // sighting is kept.
                        com.nortafen.m2m.internal.data.IBeacon b = iBeaconRanged.get(key);
                        long count = b.getCount();
                        count ++;
                        b.setCount(count);
                        iBeaconRanged.put(key, b);
                        Log.BT.v("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - iBeacon " + key + " already to be sent to the /i-beacon/notify endpoint.");
                    }
                }
            }
        }
    };

    private IBeaconManager iBeaconManager;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        int retVal = Service.START_NOT_STICKY;
        // A null intent is what the system delivers when it restarts a sticky service after
        // process death. The service then shuts down instead of scanning.
        if (intent == null) {
            try {
                shutdown();
            } catch (final RemoteException e) {
                Log.BT.e(TAG, "Exception on null intent action", e);
            }
        } else if(!this.getApplicationContext().getPackageName().equals(intent.getPackage())){
            Log.BT.w("SOWRITEST", String.format("Intent package =%s received did not match %s",this.getApplicationContext().getPackageName(),intent.getPackage()));
            return retVal;
        } else {
            M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(getBaseContext().getApplicationContext());
            // An intent whose signature fails validation shuts the service down.
            if (!M2MServiceUtil.validateIntentSignature(this, intent)) {
                try {
                    shutdown();
                } catch (final RemoteException e) {
                    Log.BT.e(TAG, "Exception on action " + intent.getAction(), e);
                }
                Log.BT.e(TAG, "Unable to validate intent signature.");
            } else if (intent.getAction() == null || iBeaconManager == null || intent.getAction().equals(DO_NAKED_RANGE)) {
                final M2MUtil ibu = new M2MUtil(getApplicationContext());
                if (ibu.verifyBluetooth() == Boolean.TRUE) {
                    prepManager();
                    if (!iBeaconManager.isBound(this)) {
                        // Once binding completes, onIBeaconServiceConnect starts monitoring.
                        bindManager();
                    } else {
                        try {
                            // Existing operations are cleared first so that restarting does not
                            // stack duplicate regions.
                            clearAllOperations();

                            Log.BT.i(TAG, "On Start Command:curent strategy Type " + m2mServiceconfig.getStrategyType());

                            if(intent.getAction() != null && intent.getAction().equals(DO_NAKED_RANGE)){
                                range();
                            }
                            else if (m2mServiceconfig.getStrategyType().equalsIgnoreCase("in-store")) {
                                startInStoreMonitoring(getBaseContext().getApplicationContext());
                            } else {
                                startMonitoring(getBaseContext().getApplicationContext());
                            }

                        } catch (final Exception e) {
                            Log.BT.w(TAG, "Exception", e);
                        }
                    }
                    // START_STICKY is returned only when Bluetooth checked out. Otherwise
                    // START_NOT_STICKY stands.
                    retVal = Service.START_STICKY;
                } else {
                    Log.BT.w(TAG, "Bluetooth is unavailable");
                }
            } else {
                retVal = Service.START_STICKY;
                try {
                    if (intent.getAction().equals(CLEAR_ALL_RANGING)) {
                        clearAllRanging();
                    } else if (intent.getAction().equals(CLEAR_ALL_MONITORING)) {
                        clearAllMonitoring();
                    } else if (intent.getAction().equals(SHUTDOWN_ACTION)) {
                        shutdown();
                        // After an explicit shutdown the system must not restart the service.
                        retVal = Service.START_NOT_STICKY;
                    } else if (intent.getAction().equals(PAUSE_ACTION)) {
                        pause();
                    } else if(intent.getAction()!= null && intent.getAction().equals(SPECIAL_SLEEPING_TIMER_ACTION)){
                        doSpecialRange(getBaseContext().getApplicationContext());
                    }  else if (intent.getAction().equals(IBeaconConsumerService.STOP_NAKED_RANGE)){
                        iBeaconManager.stopRangingBeaconsInRegion(null);
                        isNakedRanging = false;
                    }
                } catch (final RemoteException e) {
                    Log.BT.e(TAG, "Exception on action " + intent.getAction(), e);
                }
            }
        }
        return retVal;
    }

    private synchronized void prepManager() {
        if(iBeaconManager == null) {
            iBeaconManager = IBeaconManager.getInstanceForApplication(this);
        }
    }

    private synchronized void bindManager() {
        iBeaconManager.bind(this);
    }

    @Override
    public void onIBeaconServiceConnect() {
        // Notifiers are set only if none is present, so an existing one is not replaced.
        if (iBeaconManager.getMonitoringNotifier() == null)
            iBeaconManager.setMonitorNotifier(monitorNotifier);
        if (iBeaconManager.getRangingNotifier() == null)
            iBeaconManager.setRangeNotifier(rangeNotifier);

        // clear all pre-existing ranging and monitoring operations.
        try {
            clearAllRanging();
            // On connect, monitoring is paused rather than stopped before monitoring starts again.
            pauseAllMonitoring();
            Log.PUB_INFO.i("inmarket.M2M","onIBeaconServiceConnect:IBeaconConsumerService");
            Log.BT.i("inmarket.MONITORING", " monitoringBeacons " + regionsMonitoring.size() + "ranging Beacons "+regionsRanging.size());

            // now, start monitoring.
            M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(getBaseContext().getApplicationContext());
            // Without a config the plain UUID monitoring is used.
            if (m2mServiceconfig != null) {
                Log.BT.i(TAG, "On IBeacon ServiceConnect curent strategy Type " + m2mServiceconfig.getStrategyType());
                if (m2mServiceconfig.getStrategyType() != null && m2mServiceconfig.getStrategyType().equalsIgnoreCase("in-store"))
                    startInStoreMonitoring(getBaseContext().getApplicationContext());
                else {
                    startMonitoring(getBaseContext().getApplicationContext());
                }
            } else {
                startMonitoring(getBaseContext().getApplicationContext());
            }
        } catch (final RemoteException e) {
            Log.BT.e(TAG, "Exception on service connect", e);
        }
    }

    @Override
    public void onDestroy() {
        if (iBeaconManager != null && iBeaconManager.isBound(this)) {
            try {
                clearAllOperations();
            } catch (final Exception e) {
            }
            iBeaconManager.unBind(this);
        }
        setState(State.OFF);
        super.onDestroy();
    }

    private void shutdown() throws RemoteException {
        Log.BT.v(TAG, "shutdown() entered");
        if (iBeaconManager != null && iBeaconManager.isBound(this)) {
            Log.BT.v(TAG, "shutdown() - iBeaconManager is bound, so clearing all");
            try {
                // Shutdown pauses monitoring before unbinding. Exceptions are ignored so that the
                // unbind and stopSelf still run.
                pauseAllMonitoring();
            } catch (final Exception e) {
            }
            iBeaconManager.unBind(this);
        }
        setState(State.OFF);
        stopSelf();
    }

    private void pause() throws RemoteException {
        Log.BT.v(TAG, "pause() entered");
        if (iBeaconManager != null && iBeaconManager.isBound(this)) {
            Log.BT.v(TAG, "pause() - iBeaconManager is bound, so clearing all");
            try {
                // Pause stops ranging and pauses monitoring but keeps the manager bound.
                clearAllRanging();
                pauseAllMonitoring();
            } catch (final Exception e) {
            }
        }
        setState(State.PAUSED);
    }

    private void clearAllOperations() throws RemoteException {
        clearAllRanging();
        clearAllMonitoring();
    }

    private void clearAllMonitoring() throws RemoteException {
        Log.BT.v("inmarket.MONITORING", "clearAllMonitoring() - entered");
        synchronized (regionsMonitoring) {
            for (final Region thisRegion : regionsMonitoring.values()) {
                Log.BT.v("inmarket.MONITORING", "clearAllMonitoring() - Discontinuing monitoring of " + thisRegion);
                iBeaconManager.stopMonitoringBeaconsInRegion(thisRegion);
            }
            Log.BT.v("inmarket.MONITORING", "clearAllMonitoring() - Clearing regionsMonitoring");
            regionsMonitoring.clear();
        }

        updateState(null);
    }

    private void pauseAllMonitoring() throws RemoteException {
        Log.BT.v("inmarket.MONITORING", "pauseAllMonitoring() - entered");
        synchronized (regionsMonitoring) {
            for (final Region thisRegion : regionsMonitoring.values()) {
                Log.BT.v("inmarket.MONITORING", "pauseAllMonitoring() - Discontinuing monitoring of " + thisRegion);
                iBeaconManager.pauseMonitoringBeaconsInRegion(thisRegion);
            }
            Log.BT.v("inmarket.MONITORING", "pauseAllMonitoring() - Clearing regionsMonitoring");
            iBeaconManager.clearUnUsedMonitoringRegions();
            regionsMonitoring.clear();
        }

        updateState(null);
    }

    private void clearAllRanging() throws RemoteException {
        Log.BT.v("inmarket.RANGING", "clearAllRanging() - entered");
        synchronized (regionsRanging) {
            // The loop iterates over an array copy because stopRangingFor removes entries from
            // regionsRanging. The monitor is reentrant, so that nested lock is allowed.
            for (final Object obj : regionsRanging.values().toArray()) {
                final Region thisRegion = (Region) obj;
                Log.BT.v("inmarket.RANGING", "clearAllRanging() - Discontinuing ranging of " + thisRegion);
                stopRangingFor(thisRegion);
            }
        }

        updateState(null);
    }

    private void startMonitoring(final Context context) throws RemoteException {
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(context);

        // iterate over proximityUuids
        if (m2mServiceconfig.getProximityUuids() != null && !m2mServiceconfig.getProximityUuids().isEmpty()) {
            final List<String> pUuids = new LinkedList<String>();
            pUuids.addAll(m2mServiceconfig.getProximityUuids());

            synchronized (regionsMonitoring) {
                for (final String uuid : pUuids) {
                    final Region region = new Region(uuid.toUpperCase(), uuid.toUpperCase(), null, null);

                    // dont add a region if we're already monitoring it!
                    if (regionsMonitoring.containsKey(uuid.toUpperCase())) {
                        Log.BT.d("inmarket.MONITORING", "Already monitoring operation for " + region);
                        continue;
                    }
                    regionsMonitoring.put(uuid.toUpperCase(), region);

                    Log.BT.d("inmarket.MONITORING", "startMonitoring() - Starting monitoring operation for " + region);
                    iBeaconManager.startMonitoringBeaconsInRegion(region);
                }
            }
        }
		resetBeaconSleepInterval(context, m2mServiceconfig);
        Log.PUB_INFO.i("inmarket.M2M","Actively Monitoring for Beacons for " + m2mServiceconfig.getMonitorSessionTime() + " seconds");
        // The monitoring session length is in seconds. When it ends, feral beacons are reported
        // and sleeping starts.
        AlarmManagerSchedulerAndReceiver.schedule(getApplicationContext(), IBeaconConsumerService.MONITORING_TIMER_ACTION, m2mServiceconfig.getMonitorSessionTime());

        updateState(null);
    }

	private void resetBeaconSleepInterval(Context context, M2MSvcConfig m2mServiceconfig) {
		com.nortafen.m2m.internal.State bState = com.nortafen.m2m.internal.State.singleton();
		// reset current sleep interval incase of foreground app it should be constant
		if(bState.isForeground(context))
		{
			// In the foreground the sleep interval is held at the base value so it does not decay.
			currentSleepInterval = m2mServiceconfig.getMonitorSleepInterval();
			bState.setBeaconSleepState(com.nortafen.m2m.internal.State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
		}
	}

	public static void reStartMonitoring(final Context context)
	{
		Log.BT.d("SOWRITEST", "state is " + getState());
		final State state= IBeaconConsumerService.getState();
		// Only a paused service is woken. The pending sleep is replaced by a 1-second timer so the
		// service restarts almost at once.
		if (state == State.PAUSED) {
			IBeaconConsumerService.AlarmManagerSchedulerAndReceiver.cancel(context, IBeaconConsumerService.SLEEPING_TIMER_ACTION);
			IBeaconConsumerService.AlarmManagerSchedulerAndReceiver.schedule(context, IBeaconConsumerService.SLEEPING_TIMER_ACTION, 1);
		}
	}

    private void startInStoreMonitoring(final Context context) throws RemoteException {
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(context);
        // iterate over proximityUuids
        if (m2mServiceconfig.getProximityUuids() != null && !m2mServiceconfig.getProximityUuids().isEmpty()) {
            final List<String> pUuids = new ArrayList<String>();
            pUuids.addAll(m2mServiceconfig.getProximityUuids());
            synchronized (regionsMonitoring) {
                for (final String uuid : pUuids) {
                    final Region region = new Region(uuid.toUpperCase(), uuid.toUpperCase(), null, null);
                    // Unlike startMonitoring, this does not skip regions already monitored. put()
                    // replaces the stored region and monitoring is started again.
                    regionsMonitoring.put(uuid.toUpperCase(), region);

                    Log.BT.d("inmarket.MONITORING", "startInStoreMonitoring() - Starting monitoring operation for " + region);
                    iBeaconManager.startMonitoringBeaconsInRegion(region);

                }
            }

        }
        if(m2mServiceconfig.getBeaconsList() != null) {
            synchronized (regionsMonitoring) {
                final LinkedList<com.nortafen.m2m.internal.data.IBeacon> beacons = new LinkedList<>(m2mServiceconfig.getBeaconsList());
                for (final com.nortafen.m2m.internal.data.IBeacon b : beacons) {
                    // The key is the UUID followed by minor and then major, and -1 means unset.
                    // For example, minor 5 with major 3 gives "U-5-3", and major 3 alone gives
                    // "U-3".
                    StringBuilder sbKey = new StringBuilder(b.getProximityUuid());
                    String key = sbKey.toString();
                    boolean isMicroRegion = false;
                    if (b.getMinor() != -1) {
                        sbKey.append("-");
                        sbKey.append(b.getMinor());
                        if (b.getMajor() != -1) {
                            sbKey.append("-");
                            sbKey.append(b.getMajor());
                        }
                        key = sbKey.toString();

                    } else if (b.getMajor() != -1) {
                        sbKey.append("-");
                        sbKey.append(b.getMajor());
                        if (b.getMinor() != -1) {
                            sbKey.append("-");
                            sbKey.append(b.getMajor());
                        }
                        key = sbKey.toString();
                    }

                    Integer major = null;
                    if(b.getMajor() != -1){
                        major = b.getMajor();
                    }
                    Integer minor = null;
                    if(b.getMinor() != -1){
                        minor = b.getMinor();
                        // Only regions with a minor count as micro regions.
                        isMicroRegion = true;
                    }

                    final Region region = new Region(key.toUpperCase(), b.getProximityUuid().toUpperCase(), major, minor);
                    regionsMonitoring.put(key.toUpperCase(), region);
                    if (isMicroRegion) {
                        microRegionsMonitoring.put(key.toUpperCase(), region);
                    }
                    Log.BT.d("inmarket.MONITORING", "startInStoreMonitoring() - Starting monitoring operation for " + region);
                    iBeaconManager.startMonitoringBeaconsInRegion(region);
                }
            }
        }
        Log.BT.v("SOWRITEST", "static startInStoreMonitoring for " + m2mServiceconfig.getMonitorSessionTime() + ":package "+context.getPackageName());
        Log.PUB_INFO.i("inmarket.M2M","Actively Monitoring for Beacons, In Store Mode for " + m2mServiceconfig.getMonitorSessionTime() + " seconds");
		resetBeaconSleepInterval(context, m2mServiceconfig);
        AlarmManagerSchedulerAndReceiver.schedule(getApplicationContext(), IBeaconConsumerService.MONITORING_TIMER_ACTION, m2mServiceconfig.getMonitorSessionTime());
        updateState(null);
    }

    private void stopRangingFor(final Region region) {
        Log.BT.v("inmarket.RANGING", "entering stopRangingFor(" + region + ")");
        synchronized (regionsRanging) {
            // Ranging entries are keyed by the uppercased proximity UUID. Regions started from
            // didEnterRegion use that same value as their unique id, so this key matches theirs.
            final String key = region.getProximityUuid().toUpperCase();
            if (!regionsRanging.containsKey(key)) {
                Log.BT.v("inmarket.RANGING", "stopRangingFor(" + region + ") - not ranging for, anyways");
                return;
            }

            try {
                Log.BT.d("inmarket.RANGING", "stopRangingFor(" + region + ") - discontinuing ranging operation");
                iBeaconManager.stopRangingBeaconsInRegion(regionsRanging.get(key));
                regionsRanging.remove(region.getProximityUuid().toUpperCase());
                updateState(null);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initiateNotifyExit(Region region) {
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(getApplicationContext());

        com.nortafen.m2m.internal.data.IBeacon beacon = new com.nortafen.m2m.internal.data.IBeacon();
        beacon.setProximityUuid(region.getProximityUuid());
        beacon.setTimestamp(new Date().getTime() / 1000);
        // Major and minor are copied only when both are present. Otherwise the exit report carries
        // the UUID alone.
        if(region.getMajor() != null && region.getMinor() != null) {
            beacon.setMajor(region.getMajor());
            beacon.setMinor(region.getMinor());
        }

        final IBeaconNotifyExitNetTask request = new IBeaconNotifyExitNetTask();
        request.beacon = beacon;

        //get location through location fix service
        final Context appContext = getApplicationContext();
        final int refreshLocationTimeout = m2mServiceconfig.getRefreshLocationTimeout();
        // The exit request runs only once the location callback fires.
        LocationFixService.getLocationUpdate(appContext,refreshLocationTimeout,new LocationFixService.LocationCallback() {

            @Override
            public void onLocation(final Location location) {
                request.location = location;
                ExecutorUtil.executeTask(request);

            }
        });
    }

    private void range(){
        Log.BT.w(TAG, "DOING NAKED RANGE");
        final Context appContext = getApplicationContext();
        isNakedRanging = true;

        // Naked ranging lasts 2 seconds. The RANGING_ACTION timer then stops it and hands the
        // collected beacons to _broadcastRange.
        AlarmManagerSchedulerAndReceiver.schedule(appContext, IBeaconConsumerService.RANGING_ACTION, 2);
        try{
            Log.BT.i("inmarket.RANGING", "startRangingFor() - Starting naked ranging operation ");
            iBeaconManager.startRangingBeaconsInRegion(null);
            updateState(null);
        }
        catch(final RemoteException e){
            Log.BT.e("inmarket.RANGING", "RemoteException", e);

        }

    }

    private void doSpecialRange(Context context){
        Config config = Config.load(context);
        SniffAndTellConfig sat = config.getSniffAndTellConfig();
        if(sat!=null) {
            // The wild range length is cast to int seconds for schedule().
            final int rangeInterval = (int) sat.getRange_for_next_notify_wild();
            Log.PUB_INFO.i("inmarket.M2M", "new Range time is " + rangeInterval);

            final Context appContext = getApplicationContext();

            AlarmManagerSchedulerAndReceiver.schedule(appContext, IBeaconConsumerService.SPECIAL_RANGING_TIMER_ACTION, rangeInterval);

            try {
                Log.BT.i("inmarket.RANGING", "startRangingFor() - Starting naked ranging operation ");
                iBeaconManager.startRangingBeaconsInRegion(null);
                updateState(null);
            } catch (final RemoteException e) {
                Log.BT.e("inmarket.RANGING", "RemoteException", e);

            }
        }
    }

    private void startRangingFor(final Region region) {
        Log.BT.v("inmarket.RANGING", "entering startRangingFor(" + region + ")");
        final String key = region.getUniqueId().toUpperCase();
        String msg = null;

        // these reasons stop RANGING immediately.
        if (msg == null && locked()) msg = "locked()==true";
        if (msg == null && IBeaconConsumerService.state == State.SHUTTINGDOWN) msg = "state is SHUTTINGDOWN";
        if (msg == null && IBeaconConsumerService.state == State.OFF) msg = "state is OFF";
        // if nothing stopped us above, then do the RANGE!
        if (msg == null) {
            final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(getApplicationContext());
            int rangingTime=m2mServiceconfig.getSessionTime();
            if (m2mServiceconfig.getStrategyType() != null && m2mServiceconfig.getStrategyType().equalsIgnoreCase("in-store")){
                rangingTime = m2mServiceconfig.getInStoreRangingTime();
            }
            Log.BT.v("inmarket.RANGING", "ranging time is "+rangingTime);
            Log.BT.v("SOWRITEST", "static RANGING for " + rangingTime+"package "+getApplicationContext().getPackageName());
            // The ranging timer is armed before the already-ranging check. schedule() ignores a
            // pending timer, so repeated entries do not extend the session.
            AlarmManagerSchedulerAndReceiver.schedule(getApplicationContext(), IBeaconConsumerService.RANGING_TIMER_ACTION, rangingTime);
            synchronized (regionsRanging) {
                if (regionsRanging.containsKey(key)) {
                    Log.BT.d("inmarket.RANGING", "startRangingFor() - Already ranging operation for " + region.getProximityUuid());
                    return;
                }

                try {
                    Log.BT.i("inmarket.RANGING", "startRangingFor() - Starting ranging operation for " + region.getProximityUuid());
                    iBeaconManager.startRangingBeaconsInRegion(region);
                    // The region is recorded only after the start call succeeded.
                    regionsRanging.put(key, region);
                    updateState(null);
                } catch (final RemoteException e) {
                    Log.BT.e("inmarket.RANGING", "RemoteException", e);
                }
            }
        } else {
            Log.BT.v("inmarket.RANGING", "startRangingFor(" + region + ") - not starting ranging because: " + msg);
        }
    }

    static void reportFeralBeacons(final Context context, boolean enableCoolDown) {
        final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(context);
        int size = 0;
        List<com.nortafen.m2m.internal.data.IBeacon> beaconList = new ArrayList<com.nortafen.m2m.internal.data.IBeacon>();
        synchronized (feralBeacons) {
            //get values of only those which are not in cooldown
            final Iterator<Map.Entry<String,com.nortafen.m2m.internal.data.IBeacon>> iter= feralBeacons.entrySet().iterator();
            while (iter.hasNext()) {
                final Map.Entry<String, com.nortafen.m2m.internal.data.IBeacon> pair = iter.next();
                final String key = pair.getKey();

                // A beacon without a cooldown entry is reported and starts its cooldown now. A
                // beacon still cooling is removed from feralBeacons itself, so it is dropped
                // rather than held back for later.
                if (feralBeaconCooldown.containsKey(key)) {
                    // With enableCoolDown false, existing cooldowns are neither checked nor
                    // changed, and every collected beacon is reported.
                    if (enableCoolDown) {
                        final Long coolDown = feralBeaconCooldown.get(key);
                        final Date cooledUntil = new Date(coolDown);
                        final Date now = new Date();
                        if (now.after(cooledUntil)) {
                            Log.BT.d("inmarket.FERALBEACON", "IBeacon " + key + " has been cool for " + (now.getTime() - cooledUntil.getTime()) + " milliseconds now.");
                            feralBeaconCooldown.remove(key);
                        } else {
                            iter.remove();
                            Log.BT.d("inmarket.FERALBEACON", "IBeacon " + key + " has NOT cooled down yet, still " + (cooledUntil.getTime() - now.getTime()) + " milliseconds to go.");
                        }
                    } else {
                        Log.BT.d("inmarket.FERALBEACON", "IBeacon " + key + "already exists. Do not modify the cool down");
                    }

                } else {
                    Log.BT.v("inmarket.FERALBEACON", "reportFeralBeacons() - adding " + key + " to the cooldown map");
                    // The cooldown is in seconds and is stored as an epoch time in milliseconds.
                    // For example, 300 s set at time T gives T + 300 000.
                    feralBeaconCooldown.put(key, System.currentTimeMillis() + (m2mServiceconfig.getFeralBeaconCooldown() * 1000));
                }
            }
            Log.BT.i("inmarket.FERALBEACON", "feralBeaconCooldown" + feralBeaconCooldown.toString());
            // The cooldown map is written to the cache dir so it outlives the process.
            // startService reads back the same file name, so both names must stay identical.
            IoUtil.serializeObject(new File(context.getCacheDir(), "feralBeaconCoolDown"), (Serializable) feralBeaconCooldown);
            // The size is taken after the removals above, so it counts only the beacons that can
            // be reported.
            size = feralBeacons.size();
            beaconList = new ArrayList<com.nortafen.m2m.internal.data.IBeacon>(feralBeacons.values());
        }
        // While a notify-wild request is still running, the beacons stay in feralBeacons and go
        // out with a later call.
        if (ExecutorUtil.isNetworkTaskActive(IBeaconNotifyWildNetTask.class)) {
            Log.BT.v("inmarket.FERALBEACON","M2M IBeaconNotifyWildNetTask is already executing...saving feral beacons for later");
        } else {
            Config config = Config.load(context);
            SniffAndTellConfig satConfig = config.getSniffAndTellConfig();
            if (size != 0) {
                String surveyId = null;
                if (satConfig != null && satConfig.getSurvey_id() != null) {
                    long timestamp = satConfig.getSurveyTimesatamp();
                    long difference = new Date().getTime() - timestamp;
                    // A survey id is attached only while the survey is no older than 40 s. For
                    // example, a survey stamped 55 000 ms ago is left out.
                    if(difference > (40 * 1000))
                        Log.PUB_INFO.i("inmarket.M2M", "The survey is "+(difference/1000)+" secs old. So not using it in NotifyWild ");
                    else
                        surveyId=satConfig.getSurvey_id();
                }


                Log.PUB_INFO.i("inmarket.M2M", "Found Ferral Beacons:" + size);
                Log.BT.d("inmarket.FERALBEACON", "reportFeralBeacons() - Calling /i-beacon/notify-wild with " + size + " iBeacons");
                Log.PUB_INFO.i("inmarket.M2M", "SurveyId:" + surveyId);

                final IBeaconNotifyWildNetTask request = new IBeaconNotifyWildNetTask(surveyId);

                request.ibeacons = beaconList;
                synchronized (feralBeacons) {
                    // Only the beacons in the snapshot sent with this request are removed. Beacons
                    // seen since the snapshot stay for the next report.
                    feralBeacons.values().removeAll(beaconList);
                }
                final int refreshLocationTimeout = m2mServiceconfig.getRefreshLocationTimeout();
                LocationFixService.getLocationUpdate(context, refreshLocationTimeout, new LocationFixService.LocationCallback() {
                    @Override
                    public void onLocation(final Location location) {
                        request.location = location;
                        request.setSuccessListener(new OkNetworkTask.SuccessListener() {
                            @Override
                            public void onSuccess() {
                                Log.PUB_INFO.i("inmarket.M2M", "Successful IBeaconNotifyWild Request");
                                // The wild-range count is kept when the response carries a SAT
                                // action block.
                                if(!request.isHasSATActionBlock())
                                    com.nortafen.m2m.internal.State.singleton().clearWildRangeNum();
                            }
                        });
                        request.setErrorListener(new OkNetworkTask.ErrorListener() {
                            @Override
                            public void onError(M2MError error) {
                                Log.PUB_INFO.i("inmarket.M2M", "IBeaconNotifyWildNetTask failed with error:"+ error.toString());
                                //start-sleeping timer!
                                com.nortafen.m2m.internal.State.singleton().clearWildRangeNum();
                                // On failure the SniffAndTell config is replaced by an empty one
                                // and saved, and then the sleep cycle restarts.
                                config.setSniffAndTellConfig(new SniffAndTellConfig());
                                config.save();
                                IBeaconConsumerService.startSleeping(context);
                            }
                        });
                        ExecutorUtil.executeTask(request);
                    }
                });

            }else{
                Log.PUB_INFO.i("inmarket.M2M", "No Feral Beacons To Report");
                com.nortafen.m2m.internal.State.singleton().clearWildRangeNum();
                // With nothing to report, the survey is discarded so that a stale id is not used
                // on a later call.
                if (satConfig != null) {
                    satConfig.setSurvey_id(null);
                    satConfig.setSurveyTimesatamp(0);
                }
                config.save();
            }
        }
    }
    private static String keyFor(final IBeacon ibeacon) {
        // The key is "uuid-major-minor" in the case the beacon reports, for example "U-1-2". It is
        // not uppercased, unlike the region keys.
        return String.format("%s-%d-%d", ibeacon.getProximityUuid(), ibeacon.getMajor(), ibeacon.getMinor());
    }
    private static String uuidKeyFor(final Region region) {
        // Region maps are keyed by the uppercased UUID, so lookups must use this form.
        return region.getProximityUuid().toUpperCase();
    }

    /**
     * Schedules the scanning timers as alarms and receives them when they fire.
     */
    public static class AlarmManagerSchedulerAndReceiver extends BroadcastReceiver {
        private static final String TAG = AlarmManagerSchedulerAndReceiver.class.getSimpleName();

        private static final HashMap<String,PendingIntent> intents = new HashMap<String,PendingIntent>();

        public static synchronized void schedule(final Context context, final String action, final int when) {
            // While the ranging lock is held, every timer except SLEEPING_TIMER_ACTION is dropped.
            // Scheduling a sleep is what releases the lock, so startSleeping() always ends a
            // locked ranging cycle.
            if(locked()) {
                if(!action.equals(IBeaconConsumerService.SLEEPING_TIMER_ACTION)) {
                    Log.BT.v("SCHEDULER", "schedule() - locked, so doing nothing"+"package "+context.getPackageName());
                    return;
                }
                else{
                    Log.BT.v("SCHEDULER", "schedule() -"+"package "+context.getPackageName());
                    unlock();
                }
            }
            else{
                Log.BT.v("SCHEDULER", "schedule(context," + action + "," + when + ")  for "+context.getPackageName());
                // When not locked, an action already recorded in intents is never rescheduled. A
                // second schedule() call for a pending timer therefore keeps the first deadline
                // and does not extend it.
                if(intents.get(action) != null){
                    Log.BT.v("SCHEDULER", "schedule() - Already has same scheduler:schedule(context," + action + "," + when + ")  for "+context.getPackageName());
                    return;
                }
            }

            final Context appContext = context.getApplicationContext();
            final Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            M2MServiceUtil.addIntentSignature(appContext, intent);

            //special case if intent is SPECIAL_SLEEPING_TIMER_ACTION then cancel normal sleeping timer action
            if (action == IBeaconConsumerService.SPECIAL_SLEEPING_TIMER_ACTION && intents.get(IBeaconConsumerService.SLEEPING_TIMER_ACTION) != null) {
                Log.BT.v(TAG, "onReceive() - canceling SLEEPING_TIMER_ACTION.");
                cancel(context, IBeaconConsumerService.SLEEPING_TIMER_ACTION);
            }
            // The lookup uses FLAG_NO_CREATE with action.hashCode() as the request code, so it
            // only finds an existing pending broadcast for the same action and intent. A non-null
            // result means an alarm is still pending, and nothing new is scheduled.
            PendingIntent pi = PendingIntent.getBroadcast(appContext, action.hashCode(), intent, PendingIntent.FLAG_NO_CREATE);
            if(pi == null) {
                // FLAG_ONE_SHOT lets the pending intent fire only once. Each fire needs a fresh
                // schedule() call after onReceive has dropped the action from intents.
                pi = PendingIntent.getBroadcast(appContext, action.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                Log.BT.d(TAG, "schedule() - SCHEDULING \"" + action + "\" in " + when + " seconds");
                final AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, plain set() may be batched and delayed by the system, so
                    // setExact is used to keep scan and sleep windows on time.
                    // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. For
                    // example, when = 30 fires 30 000 ms after now.
                    am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + (when * 1000),
                            pi);
                } else
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + (when * 1000),
                            pi);
                // The pending intent is recorded per action so that cancel() and the duplicate
                // check above can find it. onReceive removes the entry once the alarm has fired.
                intents.put(action,pi);
            } else {
                Log.BT.v(TAG, "schedule() - the intent " + action + " is already scheduled, so doing nothing");
            }
        }

        /**
         * This only acts on alarms that schedule() recorded in intents. Any other action is
         * ignored.
         */
        public static void cancel(final Context context, String action) {
            Log.BT.v(TAG, "cancel() - entering");
            if(intents.get(action) != null) {
                final AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                final PendingIntent pi = intents.remove(action);
                am.cancel(pi);
                // Cancelling the PendingIntent itself, not just the alarm, is what makes the
                // FLAG_NO_CREATE lookup in schedule() return null again. Without it the action
                // could not be scheduled anew.
                pi.cancel();
                Log.PUB_INFO.i("inmarket.M2M", "cancel() - Cancelled Operation " + action);
            }
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.BT.d(TAG, String.format("onReceive() - receiving action %s, for package %s" ,intent.getAction(), intent.getPackage()));
            if (!context.getPackageName().equals(intent.getPackage())) {
                Log.BT.w(TAG, String.format("onReceive() - Intent received did not match %s", context.getPackageName()));
                return;
            } else if (!M2MServiceUtil.validateIntentSignature(context, intent)) {
                Log.BT.e(TAG, "onReceive() - Unable to validate intent signature");
                return;
            }
            Log.BT.v(TAG, "onReceive("+intent.getAction()+") - entering for "+context.getPackageName());
            // The fired action is removed before the branches run, because they test intents for
            // the other timers and the action must be schedulable again.
            intents.remove(intent.getAction());

            final Context appContext = context.getApplicationContext();
            final M2MSvcConfig m2mServiceconfig = M2MSvcConfig.instance(appContext);
            if (intent.getAction().equals(IBeaconConsumerService.SLEEPING_TIMER_ACTION)) {
                Log.BT.v(TAG, "onReceive() - starting service");
                // The sleeping timer ends the sleep by restarting the service and records the
                // start of the range window.
                IBeaconConsumerService.startService(appContext);
                com.nortafen.m2m.internal.State.singleton().setRangeStartTime(new Date().getTime());
            } else if (intent.getAction().equals(IBeaconConsumerService.MONITORING_TIMER_ACTION)) {
                Log.BT.v(TAG, "onReceive() - entering MONITORING_TIMER_ACTION branch");
                // A pending ranging timer takes over the end of the cycle. The
                // RANGING_TIMER_ACTION branch then sends the report and starts sleeping, so the
                // monitoring timer does nothing here.
                if(intents.get(IBeaconConsumerService.RANGING_TIMER_ACTION)!= null){
                    Log.BT.v(TAG, "onReceive() - RANGING_TIMER_ACTION is not null, returning.");
                }
                else {
                    com.nortafen.m2m.internal.State.singleton().setRangeEndTime(new Date().getTime());
                    IBeaconConsumerService.reportFeralBeacons(appContext, true);
                    IBeaconConsumerService.startSleeping(appContext);
                    // Reporting is done, so the lock is released for the next cycle.
                    IBeaconConsumerService.unlock();
                }
            } else if (intent.getAction().equals(IBeaconConsumerService.RANGING_TIMER_ACTION)) {
                Log.BT.v(TAG, "onReceive() - entering RANGING_TIMER_ACTION branch");
                boolean doUnlock = false;
                // The check and lock() happen under the class monitor, which is also the monitor
                // of the static synchronized lock methods. This lets only one ranging-timer
                // delivery send the ranged beacons.
                synchronized (IBeaconConsumerService.class) {
                    // The lock is a plain flag, not a counter. A second delivery while locked
                    // returns at once and leaves the running cycle alone.
                    if (locked()) {
                        Log.BT.v(TAG, "onReceive() - Already locked, so not doing this again.");
                        return;
                    } else {
                        Log.BT.v(TAG, "onReceive() - locking up");
                        lock();
                    }
                }
                com.nortafen.m2m.internal.State.singleton().setRangeEndTime(new Date().getTime());
                try {

                    // Ranging supersedes the monitoring session, so its timer is cancelled.
                    // Otherwise it would later report feral beacons and schedule another sleep.
                    if (intents.get(IBeaconConsumerService.MONITORING_TIMER_ACTION) != null) {
                        Log.BT.v(TAG, "onReceive() - canceling MONITORING_TIMER_ACTION.");
                        cancel(context, IBeaconConsumerService.MONITORING_TIMER_ACTION);
                    }
                    synchronized (iBeaconRanged) {
                        if (iBeaconRanged.size() > 0) {
                            Log.BT.d(TAG, "onReceive() - Calling /i-beacon/notify with " + iBeaconRanged.size() + " iBeacons");
                            final IBeaconNotifyNetTask request = new IBeaconNotifyNetTask();
                            request.ibeacons = new ArrayList<com.nortafen.m2m.internal.data.IBeacon>(iBeaconRanged.values());
                            synchronized (iBeaconCooldown) {
                                for (final String key : iBeaconRanged.keySet()) {
                                    // Each reported beacon is skipped by the range callback until
                                    // this time. For example, a cooldown of 600 means 600 000 ms.
                                    // The 1000L keeps the product in long arithmetic.
                                    iBeaconCooldown.put(key, new Date(System.currentTimeMillis() + m2mServiceconfig.getIBeaconCooldown() * 1000L));
                                }
                            }
                            // The map is copied into the request before it is cleared. Sightings
                            // that arrive after this start a fresh batch.
                            iBeaconRanged.clear();
                            final int refreshLocationTimeout = m2mServiceconfig.getRefreshLocationTimeout();
                            LocationFixService.getLocationUpdate(appContext, refreshLocationTimeout, (final Location location) -> {
                                request.location = location;
                                ExecutorUtil.executeTask(request);
                            });
                        } else {

                            Log.BT.d(TAG, "onReceive() - No iBeacons ranged, so not calling /i-beacon/notify");
                            if(IBeaconConsumerService.isNakedRanging==false) {
                                doUnlock = true;
                            }
                            unlock();
                        }
                    }
                } catch (final Exception e) {
                    Log.BT.e(TAG, "onReceive() - Exception trying to kick-off the /i-beacon/notify request", e);
                    doUnlock = true;
                    unlock();
                } finally {
                    Log.BT.v(TAG, "onReceive() - calling startSleeping");
                    // startSleeping runs on every path, including after an exception. While the
                    // lock is held, its SLEEPING_TIMER_ACTION schedule also releases the lock.
                    IBeaconConsumerService.startSleeping(appContext);
                    if(doUnlock && IBeaconConsumerService.isNakedRanging==false) {
                        Log.BT.v(TAG, "onReceive() - unlocking after startSleeping");
                        unlock();
                    }
                }
            } else if(intent.getAction().equals(IBeaconConsumerService.RANGING_ACTION)){
                // Naked ranging is stopped first, and the collected beacons are then sent with a
                // fresh location.
                IBeaconConsumerService.stopNakedRanging(appContext);
                Log.PUB_INFO.i("inmarket.M2M","Notify Found Beacons:" + iBeaconRanged.size());
                Log.BT.d(TAG, "onReceive() - Calling /i-beacon/notify with " + iBeaconRanged.size() + " iBeacons");
                Log.e(TAG, "GOT Ranging Action");
                final int refreshLocationTimeout = m2mServiceconfig.getRefreshLocationTimeout();
                LocationFixService.getLocationUpdate(context, refreshLocationTimeout, location -> IBeaconConsumerService._broadcastRange(location));
            } else if (intent.getAction().equals(IBeaconConsumerService.SPECIAL_RANGING_TIMER_ACTION)) {
                com.nortafen.m2m.internal.State.singleton().setRangeEndTime(new Date().getTime());
                IBeaconConsumerService.reportFeralBeacons(context,false);
                IBeaconConsumerService.startSleeping(appContext);
            } else if(intent.getAction().equals(IBeaconConsumerService.SPECIAL_SLEEPING_TIMER_ACTION)){
                // Before a special range, the monitoring timer and the regular sleep timer are
                // cancelled so that neither fires during the scan.
                if (intents.get(IBeaconConsumerService.MONITORING_TIMER_ACTION) != null) {
                    Log.BT.v(TAG, "onReceive() - canceling MONITORING_TIMER_ACTION.");
                    cancel(context, IBeaconConsumerService.MONITORING_TIMER_ACTION);
                }

                //stop normal sleeping action before scanning starts
                if (intents.get(IBeaconConsumerService.SLEEPING_TIMER_ACTION) != null) {
                    Log.BT.v(TAG, "onReceive() - canceling SLEEPING_TIMER_ACTION.");
                    cancel(context, IBeaconConsumerService.SLEEPING_TIMER_ACTION);
                }
                com.nortafen.m2m.internal.State.singleton().setRangeStartTime(new Date().getTime());
                IBeaconConsumerService.broadcastSpecialRange(appContext);
            }
            else{
                Log.BT.d(TAG, "Not handled else case");
            }
        }

    }

    public static void addOnStateChangeListener(final OnStateChangeListener listener) {
        if (!stateChangeListeners.contains(listener))
            stateChangeListeners.add(listener);
    }

    public static boolean removeOnStateChangeListener(final OnStateChangeListener listener) {
        return stateChangeListeners.remove(listener);
    }

    public static interface OnStateChangeListener {
        public void onStateChange(final Date lastStateChange, final State priorState, final State currentState);
    }

    /**
     * Both region monitors are taken in the same order as in updateState and didEnterRegion →
     * startRangingFor: regionsMonitoring first, then regionsRanging. Any new code that nests them
     * must keep this order.
     */
    public static State getState() {
        synchronized (regionsMonitoring) {
            synchronized (regionsRanging) {
                return state;
            }
        }
    }
    private static void setState(final State state) {
        // Setting the current state again does nothing, and listeners hear only real transitions.
        // Each listener gets the time of the previous change together with the old and new state.
        if (IBeaconConsumerService.state != state) {
            final Date lastStateChange = IBeaconConsumerService.lastStateChange;
            final State lastState = IBeaconConsumerService.state;
            IBeaconConsumerService.lastStateChange = new Date();
            IBeaconConsumerService.state = state;
            Log.BT.v(TAG, "State " + IBeaconConsumerService.state + " at " + IBeaconConsumerService.lastStateChange);
            final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
            for (final OnStateChangeListener listener : stateChangeListeners) {
                tasks.add(new Runnable() {
                    @Override
                    public void run() {
                        // Each listener runs as its own task, and its exception is logged, so one
                        // failing listener does not stop the others.
                        try { listener.onStateChange(lastStateChange, lastState, state); }
                        catch (final Exception e) {
                            Log.BT.e(TAG, "Exception executing state change listener", e);
                        }
                    }
                });
            }
            ExecutorUtil.executeTasks(tasks);
        }
    }

    private void updateState(final State state) {
        // SHUTTINGDOWN and SLEEPING are only left through an explicit setState call, such as
        // STARTINGUP in startService. Region changes never move the state out of them.
        if (getState() != State.SHUTTINGDOWN && getState() != State.SLEEPING) {
            if (state != null) {
                setState(state);
            }
            else {
                // With a null argument the state is derived from the region maps. Any ranging
                // region gives RANGING, otherwise any monitored region gives MONITORING, and with
                // both empty the state stays as it was.
                synchronized (regionsMonitoring) {
                    synchronized (regionsRanging) {
                        if (regionsRanging.size() > 0)
                            setState(State.RANGING);
                        else if (regionsMonitoring.size() > 0)
                            setState(State.MONITORING);
                    }
                }
            }
        }
    }

    private static void broadcastSpecialRange(final Context appContext) {
        Log.BT.v(TAG, "broadcastSpecialRange");

        // now, send the special wild sleeping action intent!
        final Intent i = new Intent(appContext, IBeaconConsumerService.class);
        i.setPackage(appContext.getPackageName());
        M2MServiceUtil.addIntentSignature(appContext, i);
        i.setAction(IBeaconConsumerService.SPECIAL_SLEEPING_TIMER_ACTION);
        appContext.startService(i);
    }

    private static void _broadcastRange(Location location) {
        // Broadcast naked Ranging Here
        nakedRanges = new ArrayList<>(nakedRangedBeacons.values());
        M2MWebViewActivity.rangingListener.onRanged(location, nakedRanges);
        nakedRangedBeacons.clear();

        //reset isNakedRanging
        isNakedRanging = false;

        //unlock to let other operations happen
        IBeaconConsumerService.unlock();


    }
    /**
     * The lock is a single flag read and written only under the class monitor. lock() on a held
     * lock and unlock() on a free one only log.
     */
    private static boolean locked = false;
    private static synchronized void lock() {
        if (locked()) Log.BT.v(TAG, "ALREADY LOCKED!!!!!");
        else {
            Log.BT.v(TAG, "LOCK()!!!!!");
            locked = true;
        }
    }
    static synchronized void unlock() {
        if (!locked()) Log.BT.v(TAG, "ALREADY UNLOCKED!!!!!");
        else {
            Log.BT.v(TAG, "UNLOCK()!!!!!");
            locked = false;
        }
    }
    private static synchronized boolean locked() {
        Log.BT.v(TAG, "LOCKED() ?= "+(locked ? "LOCKED" : "UNLOCKED"));
        return locked;
    }
}

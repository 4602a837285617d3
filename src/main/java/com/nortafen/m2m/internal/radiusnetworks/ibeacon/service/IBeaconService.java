package com.nortafen.m2m.internal.radiusnetworks.ibeacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeacon;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconManager;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.MonitorNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.RangeNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans for beacons with Android's Bluetooth LE scan while any region is monitored or ranged: reads
 * each advertisement as an iBeacon, tells the monitor notifier of regions entered (at once) and left
 * (at the end of a scan cycle after the expiration) and of feral beacons, and the range notifier of
 * each ranged region's beacons once per scan cycle. The adapter's state goes out as an
 * IBeaconServiceEvent broadcast (EVENT_ACTION, extra "event").
 */
public class IBeaconService extends Service {

    public enum IBeaconServiceEvent {
        BLE_ADAPTER_AVAILABLE,
        BLE_ADAPTER_UNAVAILABLE,
        BLE_ADAPTER_DEADOBJECT,
        BLE_ADAPTER_STOPSCANLE_NPE
    }

    public static final String EVENT_ACTION = "com.nortafen.m2m.internal.radiusnetworks.service.EVENT_ACTION";
    public static final long SCAN_PERIOD_MILLIS = 1100;
    private static final String TAG = "inmarket.IBeaconService";
    /** The region of a naked range: every beacon. */
    private static final Region ALL = new Region("ALL", null, null, null);

    public class LocalBinder extends Binder {
        public IBeaconService getService() {
            return IBeaconService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Region, MonitorState> monitored = new LinkedHashMap<>();
    private final Map<Region, MonitorState> paused = new HashMap<>();
    private final Map<Region, Set<IBeacon>> ranged = new LinkedHashMap<>();
    private IBeaconManager manager;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            IBeacon beacon = IBeacon.fromScanData(scanRecord, rssi);
            if (beacon != null) {
                seen(beacon);
            }
        }
    };

    private final Runnable cycleEnd = new Runnable() {
        @Override
        public void run() {
            endCycle();
            if (scanning) {
                handler.postDelayed(this, SCAN_PERIOD_MILLIS);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (this) {
            monitored.clear();
            paused.clear();
            ranged.clear();
        }
        updateScanning();
        return false;
    }

    public void setManager(IBeaconManager manager) {
        this.manager = manager;
    }

    public void startMonitoring(Region region) {
        synchronized (this) {
            MonitorState state = paused.remove(region);
            if (state != null) {
                state.resume();
            }
            monitored.put(region, state == null ? new MonitorState() : state);
        }
        updateScanning();
    }

    public void stopMonitoring(Region region) {
        synchronized (this) {
            monitored.remove(region);
            paused.remove(region);
        }
        updateScanning();
    }

    /** Stops monitoring the region but keeps whether the device is inside it. */
    public void pauseMonitoring(Region region) {
        synchronized (this) {
            MonitorState state = monitored.remove(region);
            if (state != null) {
                paused.put(region, state);
            }
        }
        updateScanning();
    }

    /** Forgets the paused regions the device is not inside. */
    public synchronized void clearUnUsedMonitoringRegions() {
        for (Iterator<MonitorState> it = paused.values().iterator(); it.hasNext(); ) {
            if (!it.next().isInside()) {
                it.remove();
            }
        }
    }

    /** Ranges the region; a null region ranges every beacon. */
    public void startRanging(Region region) {
        synchronized (this) {
            Region key = region == null ? ALL : region;
            if (!ranged.containsKey(key)) {
                ranged.put(key, new LinkedHashSet<IBeacon>());
            }
        }
        updateScanning();
    }

    public void stopRanging(Region region) {
        synchronized (this) {
            ranged.remove(region == null ? ALL : region);
        }
        updateScanning();
    }

    private void seen(IBeacon beacon) {
        List<Region> entered = new ArrayList<>();
        boolean feral = true;
        synchronized (this) {
            for (Map.Entry<Region, MonitorState> entry : monitored.entrySet()) {
                if (entry.getKey().matchesIBeacon(beacon)) {
                    feral = false;
                    if (entry.getValue().markInside()) {
                        entered.add(entry.getKey());
                    }
                }
            }
            for (Map.Entry<Region, Set<IBeacon>> entry : ranged.entrySet()) {
                if (entry.getKey().matchesIBeacon(beacon)) {
                    entry.getValue().remove(beacon);
                    entry.getValue().add(beacon);
                }
            }
        }
        MonitorNotifier notifier = manager == null ? null : manager.getMonitoringNotifier();
        if (notifier == null) {
            return;
        }
        for (Region region : entered) {
            notifier.didEnterRegion(region);
            notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
        }
        if (feral && !monitored.isEmpty()) {
            notifier.didSeeFeralBeacon(beacon);
        }
    }

    private void endCycle() {
        Map<Region, Collection<IBeacon>> rangedNow = new LinkedHashMap<>();
        List<Region> exited = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Region, Set<IBeacon>> entry : ranged.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    rangedNow.put(entry.getKey() == ALL ? null : entry.getKey(), new ArrayList<>(entry.getValue()));
                    entry.getValue().clear();
                }
            }
            for (Map.Entry<Region, MonitorState> entry : monitored.entrySet()) {
                if (entry.getValue().isNewlyOutside()) {
                    exited.add(entry.getKey());
                }
            }
        }
        RangeNotifier rangeNotifier = manager == null ? null : manager.getRangingNotifier();
        for (Map.Entry<Region, Collection<IBeacon>> entry : rangedNow.entrySet()) {
            if (rangeNotifier != null) {
                rangeNotifier.didRangeBeaconsInRegion(entry.getValue(), entry.getKey());
            }
        }
        MonitorNotifier monitorNotifier = manager == null ? null : manager.getMonitoringNotifier();
        for (Region region : exited) {
            if (monitorNotifier != null) {
                monitorNotifier.didExitRegion(region);
                monitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
            }
        }
    }

    /** Scans while any region is monitored or ranged. */
    private void updateScanning() {
        boolean wanted;
        synchronized (this) {
            wanted = !monitored.isEmpty() || !ranged.isEmpty();
        }
        if (wanted == scanning) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (wanted) {
            if (adapter == null || !adapter.isEnabled()) {
                broadcast(IBeaconServiceEvent.BLE_ADAPTER_UNAVAILABLE);
                return;
            }
            try {
                scanning = adapter.startLeScan(leScanCallback);
            } catch (RuntimeException e) {
                Log.BT.e(TAG, "startLeScan failed", e);
                broadcast(IBeaconServiceEvent.BLE_ADAPTER_DEADOBJECT);
                return;
            }
            broadcast(scanning ? IBeaconServiceEvent.BLE_ADAPTER_AVAILABLE : IBeaconServiceEvent.BLE_ADAPTER_UNAVAILABLE);
            if (scanning) {
                handler.postDelayed(cycleEnd, SCAN_PERIOD_MILLIS);
            }
        } else {
            scanning = false;
            handler.removeCallbacks(cycleEnd);
            try {
                if (adapter != null) {
                    adapter.stopLeScan(leScanCallback);
                }
            } catch (NullPointerException e) {
                broadcast(IBeaconServiceEvent.BLE_ADAPTER_STOPSCANLE_NPE);
            }
        }
    }

    private void broadcast(IBeaconServiceEvent event) {
        Log.BT.v(TAG, "event " + event);
        Intent intent = new Intent(EVENT_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("event", event.name());
        sendBroadcast(intent);
    }
}

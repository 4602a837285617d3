package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.IBeaconService;

import java.util.HashMap;
import java.util.Map;

/**
 * The consumers' side of the beacon service: binds them to IBeaconService, hands it the regions to
 * monitor and range, and keeps the notifiers it reports to.
 */
public class IBeaconManager {

    private static IBeaconManager client;

    private final Context context;
    private final Map<IBeaconConsumer, ServiceConnection> consumers = new HashMap<>();
    private IBeaconService service;
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;

    private IBeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        Context appContext = context.getApplicationContext();
        if (client == null || client.context != appContext) {
            client = new IBeaconManager(appContext);
        }
        return client;
    }

    public synchronized void bind(final IBeaconConsumer consumer) {
        if (consumers.containsKey(consumer)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (!(binder instanceof IBeaconService.LocalBinder)) {
                    return;
                }
                service = ((IBeaconService.LocalBinder) binder).getService();
                service.setManager(IBeaconManager.this);
                consumer.onIBeaconServiceConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        consumers.put(consumer, connection);
        consumer.bindService(new Intent(consumer.getApplicationContext(), IBeaconService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void unBind(IBeaconConsumer consumer) {
        ServiceConnection connection = consumers.remove(consumer);
        if (connection != null) {
            consumer.unbindService(connection);
            if (consumers.isEmpty()) {
                service = null;
            }
        }
    }

    public synchronized boolean isBound(IBeaconConsumer consumer) {
        return consumers.containsKey(consumer) && service != null;
    }

    public MonitorNotifier getMonitoringNotifier() {
        return monitorNotifier;
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        this.monitorNotifier = notifier;
    }

    public RangeNotifier getRangingNotifier() {
        return rangeNotifier;
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        this.rangeNotifier = notifier;
    }

    private IBeaconService service() throws RemoteException {
        IBeaconService bound = service;
        if (bound == null) {
            throw new RemoteException("The IBeaconManager is not bound to the service.");
        }
        return bound;
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        service().startMonitoring(region);
    }

    public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        service().stopMonitoring(region);
    }

    public void pauseMonitoringBeaconsInRegion(Region region) throws RemoteException {
        service().pauseMonitoring(region);
    }

    public void clearUnUsedMonitoringRegions() throws RemoteException {
        service().clearUnUsedMonitoringRegions();
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        service().startRanging(region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        service().stopRanging(region);
    }
}

package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

/**
 * Hears the monitoring: a region entered or left, and beacons of no monitored region (feral).
 */
public interface MonitorNotifier {

    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);

    void didSeeFeralBeacon(IBeacon ibeacon);
}

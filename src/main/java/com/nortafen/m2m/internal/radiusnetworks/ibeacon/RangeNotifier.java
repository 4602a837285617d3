package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

import java.util.Collection;

/**
 * Hears the ranging: the beacons of a region seen in one scan cycle.
 */
public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}

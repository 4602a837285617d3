package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

import java.util.Locale;

/**
 * A beacon seen by the scan: the proximity UUID, major and minor of its iBeacon advertisement,
 * its calibrated power and the signal it came with.
 */
public class IBeacon {

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;

    public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Reads an iBeacon out of a BLE advertisement: Apple's manufacturer data (0x4C 0x00), type 0x02,
     * length 0x15, then 16 bytes UUID, 2 bytes major, 2 bytes minor, 1 byte power. Null when it holds none.
     */
    public static IBeacon fromScanData(byte[] scanData, int rssi) {
        for (int start = 0; scanData != null && start + 25 <= scanData.length; start++) {
            if ((scanData[start] & 0xff) == 0x4c && scanData[start + 1] == 0x00
                    && scanData[start + 2] == 0x02 && scanData[start + 3] == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int i = start + 4; i < start + 20; i++) {
                    hex.append(String.format(Locale.US, "%02x", scanData[i] & 0xff));
                }
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
                int major = (scanData[start + 20] & 0xff) * 256 + (scanData[start + 21] & 0xff);
                int minor = (scanData[start + 22] & 0xff) * 256 + (scanData[start + 23] & 0xff);
                return new IBeacon(uuid, major, minor, scanData[start + 24], rssi);
            }
        }
        return null;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IBeacon)) {
            return false;
        }
        IBeacon other = (IBeacon) o;
        return proximityUuid.equalsIgnoreCase(other.proximityUuid) && major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        return proximityUuid.toUpperCase(Locale.US).hashCode() * 31 + major * 65536 + minor;
    }

    @Override
    public String toString() {
        return "IBeacon[" + proximityUuid + " " + major + " " + minor + " rssi " + rssi + "]";
    }
}

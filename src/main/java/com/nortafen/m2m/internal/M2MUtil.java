package com.nortafen.m2m.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device checks the SDK makes before it scans for beacons.
 */
public class M2MUtil {

    private final Context context;

    public M2MUtil(Context context) {
        this.context = context;
    }

    /** TRUE when the device has Bluetooth LE and its adapter is on. */
    public Boolean verifyBluetooth() {
        // Without Bluetooth LE the answer is false, whatever the adapter's state.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return Boolean.FALSE;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on a device with no Bluetooth, which counts as unavailable.
        return adapter != null && adapter.isEnabled();
    }
}

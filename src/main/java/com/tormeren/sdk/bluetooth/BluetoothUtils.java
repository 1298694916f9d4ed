/*
 * Reports whether the system Bluetooth is switched on, and opens the system Bluetooth settings
 * page.
 */
package com.tormeren.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

/**
 * 系统蓝牙开关的查询与蓝牙设置页。
 */
public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and that case counts as
        // off.
        return adapter != null && adapter.isEnabled();
    }

    public static void openBluetoothSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}

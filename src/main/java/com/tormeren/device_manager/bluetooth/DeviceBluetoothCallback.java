package com.tormeren.device_manager.bluetooth;

import android.content.Context;

import com.tormeren.device_manager.controller.DeviceBluetoothController;
import com.tormeren.flyble.BluetoothCallback;
import com.tormeren.flyble.BluetoothContract;

/**
 * 固件升级页使用的蓝牙操作类（即 DeviceBluetoothController）。
 */
public class DeviceBluetoothCallback extends DeviceBluetoothController implements BluetoothCallback {

    public DeviceBluetoothCallback(Context context, BluetoothContract.IView view) {
        super(context, view);
    }
}

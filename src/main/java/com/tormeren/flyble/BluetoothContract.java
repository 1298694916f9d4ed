/*
 * Callback side of the Bluetooth screen contract. The controller reports each step of enabling,
 * scanning, bonding, connecting and disconnecting, and each failure, through IView.
 */
package com.tormeren.flyble;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙页面与蓝牙操作类（BluetoothDeviceController）之间的约定。
 */
public interface BluetoothContract {

    /** 蓝牙页面：操作类在各步完成或失败时回调 */
    interface IView {
        /** 需要用户同意打开蓝牙 */
        void callOpenBluetooth();

        void onBluetoothOpened();

        void onBluetoothClosed();

        /**
         * message describes why closing Bluetooth failed.
         */
        void onBluetoothCloseFailed(String message);

        void onScanStarted();

        /** 扫描收到了第一个结果 */
        void onLeScanGotResult();

        void onScanStopped();

        /**
         * rssi is the signal strength reported along with the found device.
         */
        void onDeviceFound(BluetoothDevice device, int rssi);

        /** 开始配对 */
        void onDeviceBond(BluetoothDevice device);

        void onDeviceBondFailed(BluetoothDevice device);

        /** 开始取消配对 */
        void onDeviceRemoveBond(BluetoothDevice device);

        void onDeviceRemoveBondFailed(BluetoothDevice device);

        /** 已发起连接 */
        void onDeviceConnect(BluetoothDevice device);

        /** 已发起断开 */
        void onDeviceDisconnect(BluetoothDevice device);

        /** 拿到了系统的输入设备（HID）连接代理 */
        void onProxyGot();
    }
}

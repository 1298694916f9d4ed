/*
 * Carries one raw frame the gamepad sent over Bluetooth.
 */
package com.tormeren.data.event;

/**
 * 手柄经蓝牙发来的一帧数据。
 */
public class BluetoothDeviceOperateEvent {

    public byte[] value;

    public BluetoothDeviceOperateEvent(byte[] value) {
        this.value = value;
    }
}

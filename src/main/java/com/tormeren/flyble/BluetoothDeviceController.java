/*
 * Declares the operations a Bluetooth screen drives: switching Bluetooth on and off, scanning by
 * type, checking and changing bonds, and connecting. Results reach the view given to attachView
 * through BluetoothContract.IView.
 */
package com.tormeren.flyble;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙操作：开关蓝牙、扫描、配对、取消配对与连接手柄，结果回调给 BluetoothContract.IView。
 * 扫描类型：0 系统连接，1 升级（DFU）模式的手柄，2 应用内连接。
 */
public interface BluetoothDeviceController {

    void attachView(BluetoothContract.IView view);

    void detachView();

    void release();

    boolean isBluetoothEnabled();

    void openBluetooth();

    void closeBluetooth();

    void startScan(int type);

    boolean isScanning();

    void stopScan();

    /** 是否已与该名称或地址的手柄配对 */
    boolean checkDeviceBonded(String deviceName, String deviceAddress);

    /** 是否已配对该类型（DeviceCodes.getDeviceType）的手柄 */
    boolean checkHasBondedDevice(int deviceType);

    /** 取消与该类型所有手柄的配对，没有可取消的时返回 false */
    boolean removeBondByType(int deviceType);

    BluetoothDevice getBondedDevice(String address);

    boolean removeBond(BluetoothDevice device);

    /**
     * DFU is the upgrade mode that scan type 1 looks for.
     */
    boolean isDfuDevice(BluetoothDevice device);

    void createBond(BluetoothDevice device);

    void cancelBond(BluetoothDevice device);

    boolean connect(BluetoothDevice device);

    boolean isDeviceConnected(BluetoothDevice device);
}

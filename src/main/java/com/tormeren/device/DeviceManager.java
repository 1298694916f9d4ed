package com.tormeren.device;

import com.tormeren.DeviceCodes;
import com.tormeren.data.DeviceInfo;

/**
 * 当前手柄：连接状态与设备信息。
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceInfo deviceInfo = new DeviceInfo();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isConnected() {
        return deviceInfo.isConnected();
    }

    /** 当前手柄的蓝牙名称，没有手柄时为空串 */
    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    /** 当前手柄的类型（见 DeviceCodes.getDeviceType） */
    public int getDeviceType() {
        return DeviceCodes.getDeviceType(getDeviceName());
    }
}

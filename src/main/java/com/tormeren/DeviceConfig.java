package com.tormeren;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * 固件页使用的设备图片与名称，取自 DeviceCodes。
 */
public final class DeviceConfig {

    private DeviceConfig() {
    }

    @DrawableRes
    public static int getDeviceImage(String code) {
        return DeviceCodes.getDeviceImageRes(code);
    }

    @StringRes
    public static int getDeviceName(String code) {
        return DeviceCodes.getDeviceName(code);
    }
}

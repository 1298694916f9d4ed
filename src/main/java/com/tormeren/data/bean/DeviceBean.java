/*
 * Describes one gamepad model for display; each setter returns the same bean, so a caller can
 * build one in a single chain such as new DeviceBean().setDeviceCode(code).setDevicePic(pic).
 */
package com.tormeren.data.bean;

/**
 * A gamepad model as the community lists it: its code, short name, picture and background.
 */
public class DeviceBean {

    /**
     * All four fields stay null or 0 until a setter is called, since no constructor fills them.
     */
    private String deviceCode;
    private String deviceShortName;
    private int devicePic;
    private int deviceBgPic;

    public String getDeviceCode() {
        return deviceCode;
    }

    public DeviceBean setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        return this;
    }

    public String getDeviceShortName() {
        return deviceShortName;
    }

    public DeviceBean setDeviceShortName(String deviceShortName) {
        this.deviceShortName = deviceShortName;
        return this;
    }

    public int getDevicePic() {
        return devicePic;
    }

    public DeviceBean setDevicePic(int devicePic) {
        this.devicePic = devicePic;
        return this;
    }

    public int getDeviceBgPic() {
        return deviceBgPic;
    }

    public DeviceBean setDeviceBgPic(int deviceBgPic) {
        this.deviceBgPic = deviceBgPic;
        return this;
    }
}

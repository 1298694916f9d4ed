/*
 * An event carrying a boxed Byte device type, which may therefore be null.
 */
package com.tormeren.data.event;

public class DeviceTypeFrom20ByteEvent {
    public Byte mDeviceType;

    public DeviceTypeFrom20ByteEvent(Byte mDeviceType) {
        this.mDeviceType = mDeviceType;
    }
}

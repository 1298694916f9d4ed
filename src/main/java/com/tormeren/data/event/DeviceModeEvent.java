/*
 * An event carrying one device mode integer, passed at construction and printed by toString.
 */
package com.tormeren.data.event;

public class DeviceModeEvent {

    public int deviceMode;

    public DeviceModeEvent(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    @Override
    public String toString() {
        return "DeviceModeEvent{" +
                "deviceMode=" + deviceMode +
                '}';
    }
}

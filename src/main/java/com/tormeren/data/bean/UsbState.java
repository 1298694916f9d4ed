/*
 * A mutable snapshot of three USB-related flags, each with its own setter and getter; all three
 * start false until set.
 */
package com.tormeren.data.bean;

public class UsbState {

    private boolean hostConnected;//手机是否已连接
    private boolean connected;//usb是否已连接
    private boolean adb;//adb是否开启

    /**
     * The setters are independent, and nothing keeps the three flags consistent with each other,
     * so a caller must update every flag it has news about.
     */
    public void setHostConnected(boolean hostConnected) {
        this.hostConnected = hostConnected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setAdb(boolean adb) {
        this.adb = adb;
    }

    public boolean isHostConnected() {
        return hostConnected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAdb() {
        return adb;
    }

    @Override
    public String toString() {
        return "UsbState{" +
                "hostConnected=" + hostConnected +
                ", connected=" + connected +
                ", adb=" + adb +
                '}';
    }
}

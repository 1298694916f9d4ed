/*
 * An event carrying one integer USB state, set at construction and printed by toString.
 */
package com.tormeren.data.event;

public class UsbStateEvent {
    public int usbState;

    @Override
    public String toString() {
        return "UsbStateEvent{" +
                "usbState=" + usbState +
                '}';
    }

    public UsbStateEvent(int usbState) {
        this.usbState = usbState;
    }
}

/*
 * An event carrying one key id integer, given at construction.
 */
package com.tormeren.data.event;

public class DriverKeyEvent {
    public int keyId;

    public DriverKeyEvent(int keyId) {
        this.keyId = keyId;
    }
}

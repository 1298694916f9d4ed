/*
 * An event carrying a single success flag, set at construction.
 */
package com.tormeren.data.event;

public class ConnectDriverKillResultEvent {

    public boolean success;

    public ConnectDriverKillResultEvent(boolean success) {
        this.success = success;
    }

}

/*
 * An empty event class; only its type conveys the notification.
 */
package com.tormeren.data.event;

public class SocketConnectingEvent {


}

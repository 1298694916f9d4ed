/*
 * An empty event class with no fields; its type alone is the message.
 */
package com.tormeren.data.event;

public class ActivityQuitEvent {
}

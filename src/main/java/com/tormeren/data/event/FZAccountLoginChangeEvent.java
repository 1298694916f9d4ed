package com.tormeren.data.event;

/**
 * Posted when the user logs in or out.
 */
public class FZAccountLoginChangeEvent {
}

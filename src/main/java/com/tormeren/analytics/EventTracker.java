package com.tormeren.analytics;

import android.content.Context;

import com.tormeren.report.EventReporter;

/**
 * Counts visits and actions by name (pages, posts, downloads, upgrades).
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String event) {
        EventReporter.report(context, EventReporter.TYPE_EVENT, EventReporter.newEvent(event));
    }

    public void onEvent(Context context, String event) {
        track(context, event);
    }

    public void trackPage(Context context, String page) {
        track(context, page);
    }
}

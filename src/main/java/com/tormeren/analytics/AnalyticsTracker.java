package com.tormeren.analytics;

import android.content.Context;

import com.tormeren.action.LogAction;
import com.tormeren.report.EventReporter;

import java.util.Map;

/**
 * Counts module events (upgrade steps, questionnaire answers, opened sections) with their
 * parameters.
 */
public class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String event, Map<String, String> params) {
        LogAction log = EventReporter.newEvent(event);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                log.putExtra(e.getKey(), e.getValue());
            }
        }
        EventReporter.report(context, EventReporter.TYPE_EVENT, log);
    }

    public void trackEvent(Context context, String event) {
        trackEvent(context, event, null);
    }

    public void track(Context context, String event, Map<String, String> params) {
        trackEvent(context, event, params);
    }

    public void onEvent(Context context, String event) {
        trackEvent(context, event, null);
    }
}

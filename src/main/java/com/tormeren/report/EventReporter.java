package com.tormeren.report;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.tormeren.action.LogAction;
import com.tormeren.baseProvider.IStatisticsProvider;

/**
 * Reports statistics records to the statistics module, which queues them in StatisticsService
 * and sends them to the backend.
 */
public class EventReporter {

    /** A plain event: a page, a click, an answer. */
    public static final int TYPE_EVENT = 1;

    private EventReporter() {
    }

    /** Sets what every record carries: the event, the time and the app version. */
    public static void fillCommonFields(LogAction log, String event) {
        log.setEvent(event);
        log.setTime(System.currentTimeMillis());
        log.setAppVersion(AppUtils.getAppVersionName());
    }

    /** An action on an article (type 1: user article, 2: config article) and where it was opened. */
    public static void report(Context context, String articleId, int articleType, String source, String action) {
        LogAction log = newEvent(action);
        log.putExtra("article_id", articleId);
        log.putExtra("article_type", String.valueOf(articleType));
        log.putExtra("source", source);
        report(context, TYPE_EVENT, log);
    }

    /** An event with the id of what it concerns and where it happened. */
    public static void report(Context context, String event, String id, String source) {
        LogAction log = newEvent(event);
        log.putExtra("id", id);
        log.putExtra("source", source);
        report(context, TYPE_EVENT, log);
    }

    /** How the splash ad ended: tapped, skipped, or shown to the end. */
    public static void reportAd(Context context, int advertiseId, boolean clicked, boolean skipped) {
        LogAction log = newEvent("广告");
        log.putExtra("id", String.valueOf(advertiseId));
        log.putExtra("action", clicked ? "点击" : skipped ? "跳过" : "展示");
        report(context, TYPE_EVENT, log);
    }

    /** Hands the record to StatisticsService (through the statistics provider) to be queued and sent. */
    public static void report(Context context, int type, LogAction log) {
        IStatisticsProvider provider = (IStatisticsProvider) ARouter.getInstance().build("/statistics/provider").navigation();
        provider.sendStatistics(context, "statistics_send_data", "statistics_type", type,
                "statistics_data", log, "statistics_only_save", false);
    }

    /** A new record of the event with the common fields set. */
    public static LogAction newEvent(String event) {
        LogAction log = new LogAction();
        fillCommonFields(log, event);
        return log;
    }
}

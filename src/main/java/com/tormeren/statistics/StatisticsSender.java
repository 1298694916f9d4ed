package com.tormeren.statistics;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormeren.action.LogAction;
import com.tormeren.api.ApiService;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;

/**
 * Queues the records StatisticsService hands it, each with its type, in SharedPreferences
 * "sp_statistics" (so they outlive the service), and sends the queue to the backend in one
 * request; the records sent leave the queue, a failed send keeps them for the next one.
 */
public class StatisticsSender {

    private static final String KEY_PENDING = "pending";

    private final SPUtils sp = SPUtils.getInstance("sp_statistics");
    private boolean sending;

    public synchronized void send(int type, LogAction log, boolean onlySave) {
        if (log != null) {
            JsonObject record = new JsonObject();
            record.addProperty("type", type);
            record.add("data", ApiClient.getInstance().getGson().toJsonTree(log));
            JsonArray pending = pending();
            pending.add(record);
            sp.put(KEY_PENDING, pending.toString());
        }
        sendAll(onlySave);
    }

    /** Sends the queue unless onlySave, it is empty, or a send is under way. */
    public synchronized void sendAll(boolean onlySave) {
        JsonArray pending = pending();
        if (onlySave || sending || pending.size() == 0) {
            return;
        }
        sending = true;
        ApiClient.getInstance().getRetrofit().create(ApiService.class).sendStatistics(pending)
                .compose(NetSchedulers.handleResponse())
                .subscribeOn(NetSchedulers.io())
                .subscribe(response -> sent(pending.size()), e -> {
                    AppLog.log("statistics not sent: " + e);
                    sent(0);
                });
    }

    private synchronized void sent(int count) {
        JsonArray pending = pending();
        JsonArray rest = new JsonArray();
        for (int i = count; i < pending.size(); i++) {
            rest.add(pending.get(i));
        }
        sp.put(KEY_PENDING, rest.toString());
        sending = false;
    }

    private JsonArray pending() {
        return JsonParser.parseString(sp.getString(KEY_PENDING, "[]")).getAsJsonArray();
    }
}

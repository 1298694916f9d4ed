/*
 * A started service that receives statistics Intents, such as those from StatisticsProvider, and
 * passes them to one StatisticsSender. The sender is created in onCreate and reused for every
 * command. A type of -1 sends everything and any other type sends one record, both honouring the
 * only-save flag.
 */
package com.tormeren.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.tormeren.action.LogAction;
import com.tormeren.base.common.AppLog;

public class StatisticsService extends Service {

    private StatisticsSender sender;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log("StatisticsService onCreate");
        sender = new StatisticsSender();
    }

    @Override
    public void onDestroy() {
        AppLog.log("StatisticsService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null action reads as ""; any action other than "statistics_send_data" is
            // ignored.
            String action = StringUtils.null2Length0(intent.getAction());
            if ("statistics_send_data".equalsIgnoreCase(action)) {
                // -1 marks an Intent that carries no type and means every kind of statistic.
                int type = intent.getIntExtra("statistics_type", -1);
                // This may be null when the sender put no data extra; it is passed on unchanged.
                LogAction logAction = intent.getParcelableExtra("statistics_data");
                boolean onlySave = intent.getBooleanExtra("statistics_only_save", false);
                if (type == -1) {
                    sender.sendAll(onlySave);
                } else {
                    sender.send(type, logAction, onlySave);
                }
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, and the restart
        // may deliver a null intent, which the check above handles.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        return null;
    }
}

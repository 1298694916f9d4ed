/*
 * Registered with ARouter under /statistics/provider, it turns statistics requests into Intents
 * that start StatisticsService. Callers pass the extra keys themselves, so these must match the
 * names the service reads. init does nothing. Any RuntimeException from building or starting the
 * Intent is swallowed, so a failed send is silently dropped.
 */
package com.tormeren.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.baseProvider.IStatisticsProvider;

@Route(path = "/statistics/provider")
public class StatisticsProvider implements IStatisticsProvider {

    @Override
    public void init(Context context) {

    }

    @Override
    public void sendStatistics(Context context, String action, String key, int val, String dataKey, Parcelable data, String statisticsOnlySaveKey, boolean statisticsOnlySave) {
        // startService can throw, for example IllegalStateException when the app may not start
        // services from the background; the catch keeps the caller running.
        try {
            Intent statisticsService = new Intent(context, StatisticsService.class);
            statisticsService.setAction(action);
            // The service reads the type with a default of -1, so passing -1, or a key it does not
            // read, makes it call sendAll.
            statisticsService.putExtra(key, val);
            statisticsService.putExtra(dataKey, data);
            statisticsService.putExtra(statisticsOnlySaveKey, statisticsOnlySave);
            context.startService(statisticsService);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void sendStatistics(Context context, String action, String statisticsOnlySaveKey, boolean statisticsOnlySave) {
        try {
            Intent statisticsService = new Intent(context, StatisticsService.class);
            statisticsService.setAction(action);
            statisticsService.putExtra(statisticsOnlySaveKey, statisticsOnlySave);
            context.startService(statisticsService);
        } catch (RuntimeException ignored) {
        }
    }
}

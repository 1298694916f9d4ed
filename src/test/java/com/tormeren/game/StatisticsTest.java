/*
 * Follows events from the screens and from IStatisticsProvider, found at "/statistics/provider",
 * through StatisticsService to BackendServer. statistics() there lists one JsonArray per batch
 * sent. Each test records that list's size before acting and compares later sizes against it
 * rather than zero. runStartedService takes the service intent the app last started and runs
 * StatisticsService on it. The trampolined io scheduler lets the upload finish inside
 * startCommand.
 */
package com.tormeren.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tormeren.baseProvider.IStatisticsProvider;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.report.EventReporter;
import com.tormeren.standin.BackendServer;
import com.tormeren.statistics.StatisticsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Events the screens report go through the statistics provider and StatisticsService to the backend. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sendInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    @Test
    public void screenEventIsQueuedAndSent() {
        int before = BackendServer.statistics().size();
        // the home's community tab reports its page when it shows
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records started services without running them, so the service is created and
        // started by hand.
        runStartedService();

        List<JsonArray> sent = BackendServer.statistics();
        assertEquals(before + 1, sent.size());
        // The new batch sits at index before, and its first record must be an event carrying the
        // page name.
        JsonObject record = sent.get(before).get(0).getAsJsonObject();
        assertEquals(EventReporter.TYPE_EVENT, record.get("type").getAsInt());
        assertEquals("社区首页", record.getAsJsonObject("data").get("event").getAsString());

        // The queue is empty now: sending all sends nothing.
        provider().sendStatistics(app, "statistics_send_data", "statistics_only_save", false);
        runStartedService();
        assertEquals(before + 1, BackendServer.statistics().size());
    }

    @Test
    public void onlySavedEventWaitsForSendAll() {
        int before = BackendServer.statistics().size();
        // Type 9 and only_save true store the event without sending it, so the backend count is
        // still before.
        provider().sendStatistics(app, "statistics_send_data", "statistics_type", 9, "statistics_data",
                EventReporter.newEvent("固件升级_成功"), "statistics_only_save", true);
        runStartedService();
        assertEquals(before, BackendServer.statistics().size());

        // The flush sends the stored event as the batch at index before, and its type must still
        // be 9.
        provider().sendStatistics(app, "statistics_send_data", "statistics_only_save", false);
        runStartedService();
        JsonArray batch = BackendServer.statistics().get(before);
        assertEquals(9, batch.get(0).getAsJsonObject().get("type").getAsInt());
    }

    private static IStatisticsProvider provider() {
        return (IStatisticsProvider) ARouter.getInstance().build("/statistics/provider").navigation();
    }

    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so each call runs the service
        // started since the last one.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(StatisticsService.class, intent).create().startCommand(0, 1);
    }
}

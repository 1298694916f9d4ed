package com.tormeren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.device_manager.service.GameScanIntentService;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import io.objectbox.BoxStore;

/**
 * The game list sync from its start, against the backend stand-in, read back from ObjectBox.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BoxStore store;

    @Before
    public void openStore() {
        store = DBManager.getInstance().getBoxStore();
    }

    @Test
    public void newerServerListIsFetchedAndInstalledGamesRecorded() {
        BackendServer.addGame("com.tormeren.test.racing", "赛车", true);
        DBManagerTest.install("com.tormeren.test.racing");
        GameBean gone = new GameBean();
        gone.packageName = "com.tormeren.test.removed";
        gone.installed = true;
        // Stored as installed but never installed in the package manager, so the scan must drop
        // it.
        store.boxFor(GameBean.class).put(gone);

        scan();

        assertEquals("赛车", game("com.tormeren.test.racing").title);
        assertTrue(game("com.tormeren.test.racing").installed);
        assertNull(game("com.tormeren.test.removed"));
        assertFalse(store.boxFor(AllGameBean.class).getAll().isEmpty());
        assertTrue(SPUtils.getInstance("sp_main").getInt("game_version", -1) > 0);
    }

    @Test
    public void channelsAreSeededFromTheAssetWithoutANewerList() throws Exception {
        // With the highest possible version stored, no server list counts as newer.
        SPUtils.getInstance("sp_main").put("game_version", Integer.MAX_VALUE);
        DBManagerTest.install("com.tencent.tmgp.sgame");
        DBManagerTest.install("com.tormeren.test.local");
        File configs = new File(DataConstant.CONFIG_PATH);
        configs.mkdirs();
        // A config file named after the package under the config path; the test expects this game
        // to be recorded too.
        new File(configs, "com.tormeren.test.local.local.fdg").createNewFile();

        scan();

        assertEquals(6, store.boxFor(GameChannelBean.class).count());
        assertNotNull(game("com.tencent.tmgp.sgame"));
        assertNotNull(game("com.tormeren.test.local"));
        assertTrue(store.boxFor(AllGameBean.class).getAll().isEmpty());
    }

    private void scan() {
        // The enqueue only records the service start; its intent is then run through handleIntent
        // directly, so the scan completes before the checks.
        GameScanIntentService.enqueueScan(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GameScanIntentService.class, intent).create().handleIntent();
    }

    private GameBean game(String packageName) {
        List<GameBean> found = store.boxFor(GameBean.class).query()
                .equal(GameBean_.packageName, packageName).build().find();
        // Null when no stored game has that package name.
        return found.isEmpty() ? null : found.get(0);
    }
}

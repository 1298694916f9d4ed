/*
 * Exercises the config sync screen against BackendServer with a signed-in account. Setup stores a
 * game in ObjectBox, installs its package, and saves one local config and its mapping through
 * ConfigFileManager. It also registers and logs in a fresh phone number over AccountApi. open()
 * navigates the "/device/sync_config" route, starts the recorded activity and waits until the
 * local list holds the one saved config. count() and row() read the two RecyclerViews. The first
 * test runs rename, upload, local delete, download and cloud delete in that order, and each step
 * relies on the state the previous one left. The second checks the result returned in share mode.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.api.AccountApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.GameBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.sync.SyncConfigActivity;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Config sync from its route, signed in: a game's local configs (rename, upload, delete) and its
 * cloud configs (download, delete); in share mode a picked local config is uploaded and handed back.
 * The games come from the local game list (ObjectBox).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncConfigTest extends DevmgrTest {

    /**
     * The same package is used for the ObjectBox record, the installed package and the saved
     * mapping.
     */
    private static final String PKG = "com.example.racing";

    @Before
    public void gameWithALocalConfigAndASignedInUser() throws Exception {
        GameBean game = new GameBean();
        game.packageName = PKG;
        game.title = "赛车";
        game.installed = true;
        DBManager.getInstance().getBoxStore().boxFor(GameBean.class).put(game);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        CFGEntityList list = new CFGEntityList();
        CFGEntity config = new CFGEntity();
        // Saves one empty CFGEntity named "漂移" with 1 as the second argument. The share test later
        // expects that name, and 1 as the pad-type extra.
        ConfigFileManager.saveConfig(list, 1, "漂移", config, true);
        ConfigFileManager.saveMapping(list, PKG);

        // The number is 139 followed by nanoTime's last eight decimal digits, zero-padded, so runs
        // rarely collide. For example, nanoTime 123456789012 gives 123456789012 % 100000000 =
        // 56789012, which makes "13956789012".
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        AccountApi api = ApiClient.getInstance().getRetrofit().create(AccountApi.class);
        // The verify code is requested first because register sends the code BackendServer issued
        // for this phone. blockingFirst makes the three calls run one after another.
        api.getVerifyCode(RequestEncoder.encodePhone(phone)).blockingFirst();
        api.register(RequestEncoder.encodePhone(phone), BackendServer.smsCode(phone), RequestEncoder.encodePassword("secret88")).blockingFirst();
        api.login(RequestEncoder.encodePhone(phone), RequestEncoder.encodePassword("secret88"), "2", "").blockingFirst();
    }

    private SyncConfigActivity open(boolean share) {
        ARouter.getInstance().build("/device/sync_config").withBoolean("sync_config_share", share)
                .withString("sync_config_game_name", "赛车").navigation();
        SyncConfigActivity page = start(SyncConfigActivity.class, nextStarted(SyncConfigActivity.class));
        // Waiting for exactly one local row ensures the list is filled before any row is clicked.
        waitFor(() -> count(page, R.id.rv_local) == 1);
        return page;
    }

    private static int count(Activity page, int list) {
        return ((RecyclerView) page.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Measures and lays out the list so the row at the position has a holder. A position that was
     * not laid out still yields a null holder here.
     */
    private static View row(Activity page, int list, int position) {
        RecyclerView recycler = page.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void localConfigsRenameUploadDeleteAndCloudConfigsDownloadDelete() {
        SyncConfigActivity page = open(false);
        click(row(page, R.id.rv_local, 0), R.id.iv_rename);
        // The rename dialog is taken as the latest dialog shown, and findEdit reads its input
        // field.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(rename).setText("漂移2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("漂移2", text(row(page, R.id.rv_local, 0), R.id.tv_name));

        click(row(page, R.id.rv_local, 0), R.id.iv_upload_download);
        // Upload goes through the backend, so the cloud list is polled until it has the renamed
        // config.
        waitFor(() -> count(page, R.id.rv_cloud) == 1);
        assertEquals("漂移2", text(row(page, R.id.rv_cloud, 0), R.id.tv_name));

        click(row(page, R.id.rv_local, 0), R.id.iv_delete);
        // Local delete is checked at once, without waiting. The following download from the cloud
        // row must restore the renamed config locally.
        assertEquals(0, count(page, R.id.rv_local));
        click(row(page, R.id.rv_cloud, 0), R.id.iv_upload_download);
        waitFor(() -> count(page, R.id.rv_local) == 1);
        assertEquals("漂移2", text(row(page, R.id.rv_local, 0), R.id.tv_name));

        click(row(page, R.id.rv_cloud, 0), R.id.iv_delete);
        // Cloud delete also goes through the backend, so the list is polled until it is empty.
        waitFor(() -> count(page, R.id.rv_cloud) == 0);
        assertEquals(0, count(page, R.id.rv_cloud));
    }

    @Test
    public void sharePicksALocalConfigAndHandsItsCloudCopyBack() {
        SyncConfigActivity page = open(true);
        // In share mode, clicking the row content ends the page. The name is the unrenamed "漂移"
        // because this test never renames. The game name comes from the route extra, and the pad
        // type is the 1 given to saveConfig.
        click(row(page, R.id.rv_local, 0), R.id.content);
        waitFor(page::isFinishing);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("漂移", result.getStringExtra("community_send_config_name"));
        assertEquals("赛车", result.getStringExtra("community_send_game_name"));
        assertEquals(1, result.getIntExtra("community_send_game_pad_type", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    private static EditText findEdit(AlertDialog dialog) {
        // Assumes the EditText is the first child of the AlertDialog's appcompat custom container.
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }
}

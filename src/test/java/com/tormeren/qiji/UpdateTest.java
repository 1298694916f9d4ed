package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tormeren.Idle;
import com.tormeren.standin.BackendServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A newer release on the backend: the account tab offers it with its notes and names it; taken on
 * mobile data, Aria downloads the package and the installer is asked to open it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        BackendServer.setUpdate("6", 1, "1.0", "", false, true, new byte[0]);
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        BackendServer.setUpdate("6", 2, "1.1", "修复问题", false, true, "apk".getBytes());
        Idle.grantStartPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Activity home = AccountTabTest.openAccountTab();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());
        TextView notice = home.findViewById(R.id.ov_check_upgrade).findViewById(com.tormeren.base.R.id.tv_operate_notice);
        assertEquals("最新版本 1.1", notice.getText().toString());

        ShadowStatFs.registerStats(home.getExternalCacheDir(), 100, 100, 100);
        update.findViewById(R.id.btn_update_confirm).performClick();
        Idle.until(() -> ShadowDialog.getLatestDialog() != update);
        ShadowDialog.getLatestDialog().findViewById(com.tormeren.base.R.id.btn_dialog_positive).performClick();
        Intent install = Idle.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk", new String(Files.readAllBytes(new File(home.getExternalCacheDir(), "1.1.apk").toPath())));
    }
}

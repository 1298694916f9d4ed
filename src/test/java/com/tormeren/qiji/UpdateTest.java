package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tormeren.Idle;
import com.tormeren.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A newer release on the backend: the account tab offers it with its notes and names it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        BackendServer.setUpdate("6", 1, "1.0", "", false, true, new byte[0]);
    }

    @Test
    public void newerReleaseIsOffered() {
        BackendServer.setUpdate("6", 2, "1.1", "修复问题", false, true, "apk".getBytes());
        Activity home = AccountTabTest.openAccountTab();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());
        TextView notice = home.findViewById(R.id.ov_check_upgrade).findViewById(com.tormeren.base.R.id.tv_operate_notice);
        assertEquals("最新版本 1.1", notice.getText().toString());
    }
}

/*
 * Configures a release in BackendServer, opens the account tab and works the update dialog it
 * shows. offer sets the release and returns that dialog. It also stores the static home activity,
 * which assertInstallerOpensDownload uses to find the downloaded package in that activity's
 * external cache. tearDown puts back a release at version code 1 with an empty package.
 */
package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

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
 * mobile data, Aria downloads the package and the installer is asked to open it. A forced release
 * has no "later" and downloads without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static Activity home;

    @After
    public void tearDown() {
        BackendServer.setUpdate("6", 1, "1.0", "", false, true, new byte[0]);
    }

    /** The dialog the account tab shows for the release, with the backend serving its package. */
    private static Dialog offer(String version, boolean force) {
        // Version code 2, against the code 1 left by tearDown, makes this a newer release. The
        // package served is the three bytes of "apk".
        BackendServer.setUpdate("6", 2, version, "修复问题", force, true, "apk".getBytes());
        Idle.grantStartPermissions();
        // INTERNET is granted explicitly, alongside the start permissions, before anything
        // downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        home = AccountTabTest.openAccountTab();
        Idle.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Storage stats are registered for the cache directory the package is saved to, once the
        // home activity exists to name it.
        ShadowStatFs.registerStats(home.getExternalCacheDir(), 100, 100, 100);
        return ShadowDialog.getLatestDialog();
    }

    private static void assertInstallerOpensDownload(String version) throws Exception {
        Intent install = Idle.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the version, for example 1.1.apk. It must hold exactly the bytes
        // the backend served.
        assertEquals("apk", new String(Files.readAllBytes(new File(home.getExternalCacheDir(), version + ".apk").toPath())));
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        Dialog update = offer("1.1", false);
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.tv_update_content)).getText().toString());
        for (int id : new int[] {R.id.btn_update_cancel, R.id.btn_update_confirm}) {
            TextView button = update.findViewById(id);
            // Each button must keep its text readable against white, with a contrast ratio above
            // 4.5, and must not be narrower than its minimum width.
            assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), Color.WHITE) > 4.5 && button.getWidth() >= button.getMinWidth());
        }
        TextView notice = home.findViewById(R.id.ov_check_upgrade).findViewById(com.tormeren.base.R.id.tv_operate_notice);
        assertEquals("最新版本 1.1", notice.getText().toString());

        update.findViewById(R.id.btn_update_confirm).performClick();
        // Confirming opens a second dialog that asks before downloading over mobile data. Its
        // positive button starts the download.
        Idle.until(() -> ShadowDialog.getLatestDialog() != update);
        ShadowDialog.getLatestDialog().findViewById(com.tormeren.base.R.id.btn_dialog_positive).performClick();
        assertInstallerOpensDownload("1.1");
    }

    @Test
    public void forcedReleaseHasNoLaterAndDownloadsWithoutAsking() throws Exception {
        Dialog update = offer("1.2", true);
        assertEquals(View.GONE, update.findViewById(R.id.btn_update_cancel).getVisibility());
        update.findViewById(R.id.btn_update_confirm).performClick();
        // No second dialog is answered here: a forced release goes straight to the download and
        // the installer.
        assertInstallerOpensDownload("1.2");
    }
}

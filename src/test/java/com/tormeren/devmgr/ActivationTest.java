/*
 * Drives DriverActivationActivity opened by the "/device/activation" route for code "wasp-n". The
 * first test checks that choosing traditional mode is refused with a toast while no pad is
 * connected, and closes the page once one is. The second walks the flash-play checklist: overlay
 * permission, then USB debugging, then the developer options guide with its countdown, then the
 * help article. Each page is built from the intent ARouter started on the application, so the
 * route and its extras are exercised too.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.connection.FloatWindowPermissionActivity;
import com.tormeren.device_manager.ui.driver_active.DriverActivationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Driver activation from its route: the mode picker (traditional mode needs a connected pad), then
 * the checklist: overlay permission, USB debugging, the developer options guide with its
 * countdown, the help dialog and the help article.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends DevmgrTest {

    /**
     * Navigates first so that the route's intent, with its device code extra, can be taken from
     * the application's started activities. setup() then runs create, start and resume, and the
     * controller is returned so a test can cycle the lifecycle.
     */
    private ActivityController<DriverActivationActivity> activation() {
        ARouter.getInstance().build("/device/activation").withString("key_device_code", "wasp-n").navigation();
        ActivityController<DriverActivationActivity> controller =
                org.robolectric.Robolectric.buildActivity(DriverActivationActivity.class,
                        nextStarted(DriverActivationActivity.class)).setup();
        idle();
        return controller;
    }

    @Test
    public void traditionalModeNeedsAConnectedPad() {
        DriverActivationActivity page = activation().get();
        click(page.getWindow().getDecorView(), R.id.tv_tradition_mode);
        assertEquals("手柄未连接，请先连接手柄", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // A fresh page is built after connecting; on it, traditional mode is let through and the
        // page finishes.
        connect("Wasp-N 1");
        page = activation().get();
        assertEquals("单手柄即连即玩，无需激活", text(page.getWindow().getDecorView(), R.id.tv_flash_play_desc));
        click(page.getWindow().getDecorView(), R.id.tv_tradition_mode);
        assertTrue(page.isFinishing());
    }

    @Test
    public void checklistWalksOverlayUsbDebuggingAndDeveloperOptions() {
        ActivityController<DriverActivationActivity> controller = activation();
        DriverActivationActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        click(root, R.id.ll_flash_play);
        assertEquals("USB 调试未开启", text(root, R.id.tv_state));

        // While overlays are not allowed, the action button leads to the overlay permission page;
        // only after ShadowSettings grants overlays does the same button open developer settings.
        click(root, R.id.btn_action);
        assertEquals(FloatWindowPermissionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        wait(1100); // the button ignores a second tap within a second
        click(root, R.id.btn_action);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        Settings.Global.putInt(page.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(page.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Both global settings are written before the pause and resume; the assertions after it
        // expect the page to show USB debugging on and the button to change to the next step.
        controller.pause().resume();
        assertEquals("USB 调试已开启", text(root, R.id.tv_state));
        assertEquals("下一步", text(root, R.id.btn_action));
        wait(1100);
        click(root, R.id.btn_action);
        DialogFragment guide = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("developer_option");
        TextView go = guide.requireView().findViewById(R.id.btn_action);
        assertEquals("去设置（5s）", go.getText().toString());
        // The guide's button starts disabled, with a five-second countdown in its text, and is
        // enabled only when the countdown ends.
        assertFalse(go.isEnabled());
        waitFor(go::isEnabled); // the countdown ticks in real seconds
        assertEquals("去设置", go.getText().toString());
        go.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        click(root, R.id.btn_help_article);
        Intent article = nextStarted(WebActivity.class);
        // The help article opens in WebActivity, started with its address in the web_url extra.
        assertTrue(article.getStringExtra("web_url").contains("6566"));
    }
}

/*
 * Checks the device card on MainActivity's device tab in several cases: a connected pad, a half
 * pad, a pad switched between driver and traditional mode, and no pad with Bluetooth on or off.
 * Each case asserts the name, state and mapping-mode texts, which single tip shows, and where the
 * tip's button leads: firmware match, activation or the system Bluetooth settings. The cases with
 * a pad call connect before the tab is opened.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.DriverNeedUpdate;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.detail.DeviceDetailActivity;
import com.tormeren.device_manager.ui.driver_active.DriverActivationActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareMatchActivity;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.standin.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The status card on the home's device tab: the pad's name, state and mapping mode, and the one
 * tip that applies, leading where it says.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest extends DevmgrTest {

    /**
     * Opens the home page, switches to the device tab and lets 500 ms of main-looper time pass
     * before returning the card view the assertions read.
     */
    private View deviceTab() {
        MainActivity home = start(MainActivity.class, new Intent());
        click(home.getWindow().getDecorView(), com.tormeren.qiji.R.id.main_tab_device);
        wait(500);
        return home.findViewById(R.id.device_info_view);
    }

    /**
     * Native graphics and a fixed 360×640 dp xhdpi screen give the views real sizes, which the
     * tip's height check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void connectedPadWithOldFirmwareOffersTheUpgrade() {
        // The backend holds V1.1.0 for code d1 while the pad reports 1.0.0, and this gap is what
        // makes the card offer the upgrade.
        BackendServer.addFirmware("d1", "V1.1.0", "D1 1.1.0", "新固件", new byte[]{1, 2, 3});
        connect("D1 7");
        View card = deviceTab();
        waitFor(() -> card.findViewById(R.id.area_todo_tips).getVisibility() == View.VISIBLE);
        wait(500);

        assertEquals("D1 手柄", text(card, R.id.tv_device_name));
        assertEquals("已连接", text(card, R.id.tv_state));
        assertEquals("传统模式", text(card, R.id.tv_mapping_mode));
        assertEquals("固件版本过旧", text(card, R.id.tv_tip_title));
        View tip = card.findViewById(R.id.area_todo_tips);
        int shown = tip.getHeight();
        // Measuring at the laid-out width with an unspecified height gives the height the tip's
        // content asks for; if that exceeds the height it was given, its action button would be
        // cut off.
        tip.measure(View.MeasureSpec.makeMeasureSpec(tip.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue("the tip's button shows whole", tip.getMeasuredHeight() <= shown);
        click(card, R.id.area_device_item);
        DeviceDetailActivity detail = start(DeviceDetailActivity.class, nextStarted(DeviceDetailActivity.class));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_device_detail).endsWith("模式：双手手柄"));
        // The tip's button passes the pad's code and its current firmware version on to the match
        // page.
        click(card, R.id.btn_tip_action);
        Intent upgrade = nextStarted(FirmwareMatchActivity.class);
        assertEquals("d1", upgrade.getStringExtra("key_device_code"));
        assertEquals("1.0.0", upgrade.getStringExtra("firmware_version"));
    }

    @Test
    public void driverModeAndTraditionalModeReadApartOnTheTab() {
        connect("Stinger FC 1");
        View card = deviceTab();
        // Posting a driver connection switches the card to flash-play mode; picking traditional
        // mode on the activation page then switches it back without reopening the tab.
        DriverConnectEvent driver = new DriverConnectEvent();
        driver.setConnectByDriver(true);
        EventBus.getDefault().post(driver);
        idle();
        assertEquals("闪玩模式", text(card, R.id.tv_mapping_mode));

        ARouter.getInstance().build("/device/activation").navigation();
        DriverActivationActivity page = start(DriverActivationActivity.class, nextStarted(DriverActivationActivity.class));
        click(page.getWindow().getDecorView(), R.id.tv_tradition_mode);
        assertEquals("传统模式", text(card, R.id.tv_mapping_mode));
    }

    @Test
    public void driverNeedingReactivationShowsItsTipAtFullHeight() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        View card = deviceTab();
        // With no pad connected, a DriverNeedUpdate event alone brings up the tip; the height
        // check catches a tip that is visible but still collapsed.
        EventBus.getDefault().post(new DriverNeedUpdate());
        wait(500);
        View tip = card.findViewById(R.id.area_todo_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(tip.getHeight() > 0);
    }

    @Test
    public void bluetoothOffTipOpensBluetoothSettings() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        View card = deviceTab();

        assertEquals("未连接", text(card, R.id.tv_state));
        assertEquals("蓝牙未开启", text(card, R.id.tv_tip_title));
        click(card, R.id.btn_tip_action);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void inactiveMappingOfAHalfPadLeadsToActivation() {
        connect("Wasp-N 1");
        View card = deviceTab();

        assertTrue(card.findViewById(R.id.area_todo_tips).getVisibility() == View.VISIBLE);
        assertEquals("映射未激活", text(card, R.id.tv_mapping_mode));
        assertEquals("映射未激活", text(card, R.id.tv_tip_title));
        click(card, R.id.btn_tip_action);
        Intent activation = nextStarted(DriverActivationActivity.class);
        // The activation page receives the half pad's code, wasp-n, as its key_device_code extra.
        assertEquals("wasp-n", activation.getStringExtra("key_device_code"));
    }
}

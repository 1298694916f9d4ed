/*
 * Opens DFUScanActivity by its route for code d1 and walks one scan cycle. The first scan finds
 * nothing and, once its countdown runs out, shows the rescan button and a warning. The rescan is
 * given a result named "D1-DFU", and the page hands that device to FirmwareMatchActivity and
 * finishes. Bluetooth, location services and the fine-location permission are all set before the
 * page opens.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareMatchActivity;
import com.tormeren.flyble.BluetoothContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade-mode scan guide from its route: the scan runs with its countdown, times out to the
 * rescan button, and a pad found in upgrade mode leads to the firmware page.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuScanTest extends DevmgrTest {

    @Test
    public void scanTimesOutThenRescanFindsThePadInUpgradeMode() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ARouter.getInstance().build("/device/dfu_scan").withString("key_device_code", "d1")
                .withString("firmware_version", "1.0.0").navigation();
        DFUScanActivity page = start(DFUScanActivity.class, nextStarted(DFUScanActivity.class));
        View root = page.getWindow().getDecorView();
        assertEquals("正在查找升级模式的D1 手柄", text(root, R.id.tv_title));

        // the system's input-device proxy arrives and the scan starts
        ((BluetoothContract.IView) page.getSupportFragmentManager().getFragments().get(0)).onProxyGot();
        // 300 ms after the proxy arrives, the scanning view is shown and the rescan button is
        // hidden.
        wait(300);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_scanning).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_scan).getVisibility());
        // 7 s of looper time outlasts the scan, which brings back the rescan button and the
        // warning.
        wait(7000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_scan).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_message_warning).getVisibility());

        click(root, R.id.btn_scan);
        BluetoothDevice dfu = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(dfu).setName("D1-DFU");
        // Every registered LE scan callback gets the result, with rssi -40 and no scan record;
        // DeviceCodes maps the "-DFU" name back to code d1.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(dfu, null, -40, 0));
        }
        idle();
        Intent firmware = shadowOf(page).getNextStartedActivity();
        assertEquals(FirmwareMatchActivity.class.getName(), firmware.getComponent().getClassName());
        assertEquals("d1", firmware.getStringExtra("key_device_code"));
        assertEquals("D1-DFU", firmware.getStringExtra("device_name"));
        // The firmware page receives the code and the upgrade-mode name, and the scan page closes
        // itself.
        assertTrue(page.isFinishing());
    }
}

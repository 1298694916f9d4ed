/*
 * Each test connects an "Apex 2" pad, opens FirmwareMatchActivity by its route with version 1.0.0
 * and waits for the backend's release list. A release is then installed either with the update
 * button or from the history page. updatePage plays the scan that finds the pad in upgrade mode
 * and checks that DfuService is started with its address. dfuBroadcast sends the progress and
 * error broadcasts that drive FirmwareUpdateActivity to success or failure.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.detail.DeviceDetailActivity;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.device_manager.ui.firmware_update.DfuService;
import com.tormeren.device_manager.ui.firmware_update.FirmwareHistoryActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareMatchActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareUpdateActivity;
import com.tormeren.flyble.BluetoothContract;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware: the match page lists the newest release for the pad's code, "update now" downloads it
 * and opens the update page, which finds the pad in its upgrade mode and hands it to Nordic's
 * DfuService; the service's progress broadcasts (sent here as the service sends them) drive the
 * page to success or to its retry route. The history page installs any version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends DevmgrTest {

    /**
     * The upgrade-mode pad answers at its own address, apart from the paired pad's, and the DFU
     * service must be started with this address.
     */
    private static final String DFU_ADDRESS = "00:11:22:33:44:66";

    /**
     * Static so that the two releases are added once per run; adding them before every test would
     * duplicate them, and the history list would no longer hold exactly two.
     */
    private static boolean published;

    @Before
    public void firmwareAndPad() {
        if (!published) {
            // the backend stand-in lives as long as the test run
            BackendServer.addFirmware("apex", "V1.0.5", "Apex 1.0.5", "旧版", new byte[]{5});
            BackendServer.addFirmware("apex", "V1.1.0", "Apex 1.1.0", "新固件", new byte[]{1, 2, 3});
            published = true;
        }
        connect("Apex 2");
        // Location permission is granted for the scan that the update page runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private FirmwareMatchActivity matchPage() {
        ARouter.getInstance().build("/device/firmware_upgrade")
                .withString("device_name", "Apex 2")
                .withString("device_address", device.getAddress())
                .withString("key_device_code", "apex")
                .withString("firmware_version", "1.0.0")
                .navigation();
        FirmwareMatchActivity match = start(FirmwareMatchActivity.class, nextStarted(FirmwareMatchActivity.class));
        // The upgrade area is shown only once the release list has come back from the backend, so
        // waitFor polls until it appears.
        waitFor(() -> match.findViewById(R.id.ll_upgrade).getVisibility() == View.VISIBLE);
        return match;
    }

    private static Intent waitForStarted(Activity from, Class<?> type) {
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it;
        // getNextStartedActivity then takes it once the download has finished and the page has
        // been started.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The update page scans for the pad in its upgrade mode and starts the DFU service with it. */
    private FirmwareUpdateActivity updatePage(Intent intent, String... seenFirst) {
        FirmwareUpdateActivity update = start(FirmwareUpdateActivity.class, intent);
        // the system's input-device proxy arrives (Robolectric answers the controller's request
        // before the page exists, so it is handed over here, as the framework does later)
        ((BluetoothContract.IView) update.getSupportFragmentManager().getFragments().get(0)).onProxyGot();
        idle();
        BluetoothDevice dfu = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DFU_ADDRESS);
        shadowOf(dfu).setName("Apex-DFU");
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            // Each name in seenFirst is reported at another address before the real pad, to every
            // callback, to check that the page waits for the pad it is upgrading.
            for (String name : seenFirst) {
                BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
                shadowOf(other).setName(name);
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -40, 0));
            }
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(dfu, null, -40, 0));
        }
        idle();
        Intent service;
        // Services started earlier, such as the scan service launched by the provider's start, are
        // still queued, so they are skipped until DfuService comes up.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DfuService.class.getName()));
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(DFU_ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        return update;
    }

    private static void dfuBroadcast(String action, int data) {
        // LocalBroadcastManager delivers on the main looper, so the broadcast reaches the page
        // only after idle(); the part extras describe part 1 of 1.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, DFU_ADDRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1)
                .putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
        idle();
    }

    @Test
    public void updateNowDownloadsTheNewestAndFlashesIt() {
        FirmwareMatchActivity match = matchPage();
        View page = match.getWindow().getDecorView();
        assertEquals("当前固件版本：V1.0.0", text(page, R.id.tv_firmware_version));
        click(page, R.id.btn_star_update);
        wait(400);
        // The update page opens with the newest release, V1.1.0, whose file holds the three bytes
        // the backend published for it.
        Intent intent = waitForStarted(match, FirmwareUpdateActivity.class);
        FirmwareInfoBean bean = (FirmwareInfoBean) intent.getSerializableExtra("firmware_info_bean");
        assertEquals("V1.1.0", bean.version);
        assertEquals(3, bean.file.length());

        View update = updatePage(intent).getWindow().getDecorView();
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, 50);
        assertEquals("50%", text(update, R.id.tv_progress));
        // After completion, the OK button returns to the detail page with key_auto_connect set.
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        click(update, R.id.btn_ok);
        Intent detail = nextStarted(DeviceDetailActivity.class);
        assertEquals(true, detail.getBooleanExtra("key_auto_connect", false));
    }

    @Test
    public void padsOfAnotherTypeSeenFirstRestartNoScanDuringTheFlash() {
        FirmwareMatchActivity match = matchPage();
        click(match.getWindow().getDecorView(), R.id.btn_star_update);
        wait(400);
        // Two "D1-DFU" results arrive before the Apex pad; they must be passed over without
        // restarting the scan.
        View update = updatePage(waitForStarted(match, FirmwareUpdateActivity.class), "D1-DFU", "D1-DFU")
                .getWindow().getDecorView();
        wait(35000); // restarted scans would time out four times and show the failure
        // The failure option is still hidden after 35 s, so no scan timeouts were counted.
        assertEquals(View.GONE, update.findViewById(R.id.tv_back_or_reinstall).getVisibility());
    }

    @Test
    public void historyInstallsAnOlderVersionAndAFailedFlashOffersTheScan() {
        FirmwareMatchActivity match = matchPage();
        click(match.getWindow().getDecorView(), R.id.tv_history_version);
        FirmwareHistoryActivity history = start(FirmwareHistoryActivity.class, shadowOf(match).getNextStartedActivity());
        RecyclerView list = history.findViewById(R.id.rv_content);
        // Measuring and laying out the list at 1080×1920 makes it bind its rows; without this,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the older release, and installing it opens the update page with V1.0.5.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_install).performClick();
        Intent intent = waitForStarted(history, FirmwareUpdateActivity.class);
        assertEquals("V1.0.5", ((FirmwareInfoBean) intent.getSerializableExtra("firmware_info_bean")).version);

        View update = updatePage(intent).getWindow().getDecorView();
        // An error code of 0x0100 | 1, that is 257, is enough for the page to show the failure
        // state and to offer going back to the upgrade-mode scan.
        dfuBroadcast(DfuBaseService.BROADCAST_ERROR, 0x0100 | 1);
        assertEquals("升级失败", text(update, R.id.tv_state));
        click(update, R.id.tv_back_or_reinstall);
        assertNotNull(nextStarted(DFUScanActivity.class));
    }
}

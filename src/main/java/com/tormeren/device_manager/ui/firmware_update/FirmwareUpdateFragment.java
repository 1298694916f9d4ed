/*
 * Runs a Bluetooth firmware update for one device with the Nordic DFU library, using the target
 * passed to newInstance. Once the Bluetooth proxy is ready, the fragment takes one of two paths.
 * It can ask a remote provider to put the device into DFU mode and then connect to it directly.
 * Otherwise it scans for a device of the same type, and a match either starts the DFU service or
 * sends the user to a scan or bond-removal page. The shared progress listener updates the page and
 * records the step, percent and time that logUpgradeResult reports.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.RomUtils;
import com.tormeren.DeviceCodes;
import com.tormeren.action.FirmwareUpgradeStatisticsLog;
import com.tormeren.analytics.AnalyticsTracker;
import com.tormeren.report.EventReporter;
import com.tormeren.base.common.AppLog;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.controller.DeviceBluetoothController;
import com.tormeren.flyble.BaseBluetoothFragment;
import com.tormeren.flyble.BluetoothDeviceController;
import com.tormeren.analytics.EventTracker;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpdateFragment extends BaseBluetoothFragment {
    /**
     * Implemented by the host activity, which onAttach stores. onDfuCompleted calls it with the
     * device code and the target firmware version.
     */
    interface UpgradeCallback {
        void onUpgradeFinished(String deviceCode, String targetVersion);
    }

    private TextView progressText;
    private TextView stateText;
    private TextView noticeText;
    private TextView firmwareSizeText;
    private ImageView successImage;
    private TextView backOrReinstallText;
    private RelativeLayout progressLayout;
    private FirmwareInfoBean firmwareInfo;
    private TextView questionText;
    private String deviceName;
    private String deviceAddress;
    private String firmwareVersion;
    private UpgradeCallback callback;
    /**
     * Counts scans restarted after a timeout. It is never reset, so there are at most three
     * restarts before the failed page shows.
     */
    private int retryCount;
    /**
     * Last DFU percent, set to 100 on completion. logUpgradeResult adds it to a failure report
     * only while it is below 100.
     */
    private int progressPercent = 0;
    /**
     * Wall-clock milliseconds of the last progress or completion callback, reported with failures.
     */
    private long progressTime = 0;
    /**
     * Name of the last listener callback that set it, reported as the step where a failure
     * happened.
     */
    private String currentStep;
    /**
     * Taken from the arguments. When true, reDoCurrentAction connects directly instead of
     * scanning.
     */
    private boolean supportsT = false;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView. Most callbacks store their
     * own name in currentStep before updating the views.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            currentStep = "onDeviceConnecting";
            progressLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            // A new connection attempt resets the shown progress to 0%.
            progressText.setText("0%");
            stateText.setText(R.string.connecting);
            backOrReinstallText.setVisibility(View.GONE);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            currentStep = "onDfuProcessStarting";
            progressLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            stateText.setText(R.string.start_upgrading);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            currentStep = "onEnablingDfuMode";
            progressLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            stateText.setText(R.string.booting);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            currentStep = "onFirmwareValidating";
            progressLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            stateText.setText(R.string.validating);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            currentStep = "onDeviceDisconnecting";
            progressLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            stateText.setText(R.string.disconnecting);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            currentStep = "onDfuCompleted";
            progressPercent = 100;
            progressTime = System.currentTimeMillis();
            logUpgradeResult(true, "");
            AnalyticsTracker.getInstance().onEvent(getContext(), "Module_Upgrade_Success");
            // Reports the version from firmwareInfo, which is the version just installed, not the
            // firmwareVersion the device had before.
            callback.onUpgradeFinished(DeviceCodes.getDeviceCode(deviceName), firmwareInfo.version);
            EventTracker.getInstance().onEvent(getContext(), "固件升级成功");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            currentStep = "onDfuAborted";
            // A cancelled upgrade is reported as a failure with a fixed cancellation message. It
            // then gets the same failed page and retry button as an error.
            logUpgradeResult(false, "升级取消");
            AnalyticsTracker.getInstance().onEvent(getContext(), "Module_Upgrade_Aborted");
            stateText.setText(R.string.upgrade_cancel);
            showUpgradeFailed();
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            currentStep = "onProgressChanged";
            stateText.setText(R.string.upgrading);
            successImage.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            noticeText.setText("");
            progressPercent = percent;
            progressTime = System.currentTimeMillis();
            // A fixed locale keeps this text format the same whatever locale the device uses.
            progressText.setText(String.format(Locale.CHINA, "%d%%", percent));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // currentStep is left unchanged here, so the failure report names the step that was
            // running when the error came in.
            stateText.setText(R.string.upgrade_error);
            // The CRC failure message is shown alone. Every other message
            // also gets the reboot-Bluetooth-and-retry hint.
            if (ObjectUtils.equals("INVALID CRC ERROR", message)) {
                noticeText.setText(message);
            } else {
                noticeText.setText(message + "\n\n" +
                                getString(R.string.device_reboot_bluetooth_then_retry));
            }
            showUpgradeFailed();
            logUpgradeResult(false, message);
            AnalyticsTracker.getInstance().onEvent(getContext(), "Module_Upgrade_Fail");
            // The raw message is appended to the event name, so each distinct message is tracked
            // as its own event.
            EventTracker.getInstance().onEvent(getContext(), "固件升级失败_" + message);
        }
    };
    /**
     * Set by the first scan result of the matching type. It is never cleared, so every later
     * result is ignored for the life of the fragment.
     */
    private boolean deviceMatched = false;

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_update;
    }

    /**
     * The bundle keys here must match the ones read in onViewCreated.
     */
    public static FirmwareUpdateFragment newInstance(FirmwareInfoBean firmwareInfo,
                                                     String deviceName,
                                                     String deviceAddress,
                                                     String firmwareVersion,
                                                     boolean supportsT) {
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("firmware_info_bean", firmwareInfo);
        bundle.putString("device_name", deviceName);
        bundle.putString("device_address", deviceAddress);
        bundle.putString("firmware_version", firmwareVersion);
        bundle.putBoolean("key_support_t", supportsT);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements UpgradeCallback is stored as the callback.
        if (context instanceof UpgradeCallback) {
            callback = (UpgradeCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.bluetooth_firmware_update);
        EventTracker.getInstance().onEvent(getContext(), "固件升级");
        Bundle arguments = getArguments();
        // With no arguments there is no target to update, so the host activity is closed before
        // any view or listener is set up.
        if (null == arguments) {
            activity.finish();
            return;
        }

        // The firmware info supplies the title shown below, the file that onBluetoothIdle passes
        // on, and the version that logUpgradeResult reports.
        firmwareInfo = (FirmwareInfoBean) arguments.getSerializable("firmware_info_bean");
        deviceName = arguments.getString("device_name");
        deviceAddress = arguments.getString("device_address");
        firmwareVersion = arguments.getString("firmware_version");
        supportsT = arguments.getBoolean("key_support_t", false);

        successImage = findView(R.id.iv_success);
        progressLayout = findView(R.id.rl_progress);
        progressText = findView(R.id.tv_progress);
        stateText = findView(R.id.tv_state);
        noticeText = findView(R.id.tv_notice);
        firmwareSizeText = findView(R.id.tv_firmware_size);
        TextView firmwareNameText = findView(R.id.tv_firmware_name);
        backOrReinstallText = findView(R.id.tv_back_or_reinstall);
        questionText = findView(R.id.tv_question);
        // Opens a fixed help page through an ARouter route. The link is hidden a few lines below.
        questionText.setOnClickListener(FirmwareUpdateFragment::openHelpPage);
        // Registered before any DFU start is possible. onDestroyView undoes this registration.
        DfuServiceListenerHelper.registerProgressListener(activity, progressListener);

        firmwareNameText.setText(firmwareInfo.title);
        stateText.setText(R.string.preparing);
        backOrReinstallText.setVisibility(View.GONE);
        successImage.setVisibility(View.GONE);
        // INVISIBLE keeps the notice's space in the layout. startDfuService makes it visible
        // again.
        noticeText.setVisibility(View.INVISIBLE);
        progressText.setText(String.format(Locale.CHINA, "%d%%", 0));
        questionText.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        AnalyticsTracker.getInstance().onEvent(getContext(), "Module_Upgrade_Preparing");
    }

    private static void openHelpPage(View view) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://data.vendor.example/api/web/link?u=1538030811")
                .navigation();
    }

    @Override
    public void onProxyGot() {
        // Runs each time the base class reports that the Bluetooth proxy is ready, and redoes the
        // connect or scan step.
        super.onProxyGot();
        reDoCurrentAction();
    }

    /**
     * Chooses how to reach the device. One path is a remote DFU-mode switch plus a direct connect
     * to the stored address; the other is a dfuUpgrade scan handled by onDeviceFound.
     */
    private void reDoCurrentAction() {
        if (supportsT) {
            // Let the float service switch the device into DFU mode, then connect to it directly
            IRemoteProvider provider = (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
            provider.sendAction(getContext(), "remote_action_switch_dfu");
            // A fixed one-second delay comes before connecting. Nothing here waits for the switch
            // to be confirmed.
            getHandler().postDelayed(this::connectToDevice, 1000L);
        } else {
            startScan("dfuUpgrade");
        }
    }

    private void connectToDevice() {
        systemConnect(deviceAddress);
    }

    @Override
    public void onScanTimeout() {
        super.onScanTimeout();
        // Example: on the first timeout retryCount goes from 0 to 1 and the scan restarts, and the
        // third timeout takes it to 3. The fourth timeout shows the failed page.
        if (retryCount < 3) {
            retryCount++;
            startScan("dfuUpgrade");
        } else {
            showUpgradeFailed();
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        super.onDeviceFound(device, rssi);
        if (deviceMatched) return;
        // Only results from the dfuUpgrade scan are matched. Results from other base-class actions
        // pass through untouched.
        if (Objects.equals(getCurrentAction(), "dfuUpgrade")) {
            // Compares device types derived from the names, so any device of the same type counts
            // as a match, not just the original address.
            if (DeviceCodes.getDeviceType(device.getName()) == DeviceCodes.getDeviceType(deviceName)) {
                AppLog.log("已扫描到设备：" + device.getName() + "，mDeviceName：" + deviceName);
                deviceMatched = true;
                getHandler().removeCallbacks(restartScanRunnable);
                // The found device replaces the name and address from the arguments, so the DFU
                // and any later routing use the device just seen.
                deviceName = device.getName();
                deviceAddress = device.getAddress();
                // A device already in DFU mode starts the upgrade through onBluetoothIdle. Any
                // other match leaves for the setup pages.
                if (isDfuDevice(device)) {
                    onBluetoothIdle();
                } else {
                    routeToDeviceSetup();
                }
            } else {
                // A different device type was seen, so the scan restarts after 500 ms and keeps
                // looking; one restart is pending at a time, and a match cancels it.
                getHandler().removeCallbacks(restartScanRunnable);
                getHandler().postDelayed(restartScanRunnable, 500L);
            }
        }
    }

    /**
     * Held in a field so the same instance can be removed from the handler before it is posted
     * again, or when a match is found.
     */
    private final Runnable restartScanRunnable = this::restartScan;

    private void restartScan() {
        startScan("dfuUpgrade");
    }

    @Override
    public void onBluetoothIdle() {
        super.onBluetoothIdle();
        // Every call starts a DFU with the firmware file, whether the base class made it or
        // onDeviceFound did.
        prepareUpgrade(firmwareInfo.file);
    }

    @Override
    public void onDeviceRemoveBondFailed(BluetoothDevice device) {
        super.onDeviceRemoveBondFailed(device);
        // If bond removal fails, the user is sent to the setup pages. If it succeeds, the
        // dfuUpgrade scan runs again.
        routeToDeviceSetup();
    }

    @Override
    public void onDeviceRemoveBondSuccess(BluetoothDevice device) {
        super.onDeviceRemoveBondSuccess(device);
        startScan("dfuUpgrade");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public void onGPSOpenDeny() {
        super.onGPSOpenDeny();
        // Location is required (see needLocation), so refusing to enable it closes the page.
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DfuServiceListenerHelper.unregisterProgressListener(activity, progressListener);
    }

    private void prepareUpgrade(File file) {
        stateText.setText(R.string.start_upgrading);
        // Returns before starting the DFU if the size view was not bound.
        if (null == firmwareSizeText) return;
        firmwareSizeText.setText(FileUtils.getSize(file));
        startDfuService(file);
    }

    private void startDfuService(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a notification channel before the DFU service can post its
            // notification.
            DfuServiceInitiator.createDfuNotificationChannel(getHostContext());
        }

        // Removes the bond after the update, does not force DFU mode, hides the service
        // notification and turns on packet receipt notifications.
        DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setForceDfu(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsEnabled(true);
        // The device acknowledges every 6 data packets on Huawei ROMs and every 12 elsewhere. A
        // smaller value means more frequent acknowledgements and slower but steadier transfer.
        if (RomUtils.isHuawei()) {
            starter.setPacketsReceiptNotificationsValue(6);
        } else {
            starter.setPacketsReceiptNotificationsValue(12);
        }
        // The firmware file is handed to the library as a zip package.
        starter.setZip(Uri.fromFile(file));
        starter.start(activity, DfuService.class);
        progressLayout.setVisibility(View.VISIBLE);
        noticeText.setText("");
        noticeText.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the page to the failed state and offers a retry that leads to device setup.
     */
    private void showUpgradeFailed() {
        // Reuses the success image slot with the failure drawable. Each call replaces the retry
        // button's click listener.
        progressLayout.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
        successImage.setImageResource(R.drawable.device_ic_update_failed);
        backOrReinstallText.setVisibility(View.VISIBLE);
        backOrReinstallText.setText(R.string.retry);
        backOrReinstallText.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        // Retry does not restart the DFU on this page. It leaves for the setup pages.
        routeToDeviceSetup();
    }

    private void routeToDeviceSetup() {
        // An unbonded device goes to the DFU scan page. A bonded one goes to the bond-removal
        // page, flagged as part of a firmware update. Both routes pass key_support_t as false, so
        // the next attempt scans instead of connecting directly.
        if (!checkDeviceBonded(deviceName, deviceAddress)) {
            ARouter.getInstance().build("/device/dfu_scan")
                    .withString("key_device_code", DeviceCodes.getDeviceCode(deviceName))
                    .withString("firmware_version", firmwareVersion)
                    .withBoolean("key_support_t", false)
                    .navigation(getActivity());
        } else {
            ARouter.getInstance().build("/device/remove_bond")
                    .withString("key_device_code", DeviceCodes.getDeviceCode(deviceName))
                    .withString("device_name", deviceName)
                    .withString("device_address", deviceAddress)
                    .withString("firmware_version", firmwareVersion)
                    .withBoolean("key_remove_bond_when_upgrade_firmware", true)
                    .withBoolean("key_support_t", false)
                    .navigation(getActivity());
        }
        // Closes this activity and the ones below it in the task that share its affinity, after
        // the next page has been requested.
        activity.finishAffinity();
    }

    @Override
    public BluetoothDeviceController createDeviceController() {
        return new DeviceBluetoothController(getContext(), this);
    }

    @Override
    public boolean needBluetooth() {
        return true;
    }

    @Override
    public boolean needLocation() {
        return true;
    }

    /**
     * Builds one statistics record per outcome. A failure also gets the last step, the progress
     * time and the Bluetooth state. For example, a failure at 47% adds "47%", while a failure
     * after completion (100) adds no progress.
     */
    private void logUpgradeResult(boolean success, String errorMsg) {
        FirmwareUpgradeStatisticsLog log = new FirmwareUpgradeStatisticsLog();
        // The event name is a fixed prefix followed by the success or failure word.
        EventReporter.fillCommonFields(log, String.format("固件升级_%s", success
                ? "成功"
                : "失败"));
        log.setTargetVersion(firmwareInfo.version);
        log.setErrorMessage(errorMsg);
        if (!success) {
            if (progressPercent < 100) {
                log.putExtra("progress", progressPercent + "%");
            }
            log.putExtra("step", currentStep);
            log.putExtra("progress_time", String.valueOf(progressTime));
            log.putExtra("bluetooth", isBluetoothEnabled() ? "蓝牙已开启" : "蓝牙已关闭");
        }
        log.setDeviceName(deviceName);
        log.setDeviceAddress(deviceAddress);
        log.setCurrentVersion(firmwareVersion);
        EventReporter.report(getContext(), 9, log);
    }
}

/*
 * Shows a gamepad's card and details, first from the key_device_info extra or DeviceManager's
 * current info, then from each posted connection state. The firmware-upgrade button is enabled
 * only while the shown device is connected; it passes the shown name, address, upgrade device
 * code, firmware version and auto-upgrade support to the upgrade route. With key_auto_connect the
 * page asks DeviceManager to connect when opened.
 */
package com.tormeren.device_manager.ui.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.DeviceCodes;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.data.DeviceInfo;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device.DeviceManager;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.home.device.DeviceInfoView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手柄详情（路由 "/device/detail"）：状态卡片、地址与版本、固件升级入口。
 * key_auto_connect 时先连接已配对的手柄。
 */
public class DeviceDetailActivity extends BaseActivity {

    private DeviceInfoView deviceInfoView;
    /**
     * The last info shown; the button listener reads it when clicked, not when the listener was
     * set.
     */
    private DeviceInfo deviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_detail);
        deviceInfoView = findViewById(R.id.device_info_view);
        DeviceInfo info = getIntent().getParcelableExtra("key_device_info");
        // A sticky state delivered on registration may replace this at once.
        show(info != null ? info : DeviceManager.getInstance().getDeviceInfo());
        if (getIntent().getBooleanExtra("key_auto_connect", false)) {
            DeviceManager.getInstance().start(this);
        }
        findViewById(R.id.btn_firmware_upgrade).setOnClickListener(v -> ARouter.getInstance()
                .build("/device/firmware_upgrade")
                .withString("device_name", deviceInfo.getDeviceName())
                .withString("device_address", deviceInfo.getDeviceMac())
                .withString("key_device_code", DeviceCodes.getUpgradeDeviceCode(deviceInfo.getDeviceCode()))
                .withString("firmware_version", deviceInfo.getFirmwareVersion())
                .withBoolean("key_support_t", deviceInfo.isSupportAutoDfu())
                .navigation(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        show(event.getDeviceInfo());
    }

    private void show(DeviceInfo info) {
        deviceInfo = info;
        deviceInfoView.showDeviceInfo(info);
        ((TextView) findViewById(R.id.tv_device_detail)).setText(getString(R.string.device_detail_content,
                info.getDeviceName(), info.getDeviceMac(), info.getFirmwareVersion(), info.getDeviceModeString()));
        // The upgrade needs a live connection, so the button follows the shown info's connected
        // state.
        findViewById(R.id.btn_firmware_upgrade).setEnabled(info.isConnected());
    }
}

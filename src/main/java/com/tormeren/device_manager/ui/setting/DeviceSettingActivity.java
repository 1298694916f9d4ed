/*
 * Settings screen whose four entries each route to another device page. Every route receives the
 * current controller's code and mapping mode.
 */
package com.tormeren.device_manager.ui.setting;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.data.DeviceInfo;
import com.tormeren.device.DeviceManager;
import com.tormeren.device_manager.R;

/**
 * 设备设置（路由 "/device/setting"）：手柄详情、驱动激活、配置同步、按键测试。
 */
public class DeviceSettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_setting);
        findViewById(R.id.item_device_detail).setOnClickListener(v -> open("/device/detail"));
        findViewById(R.id.item_activation).setOnClickListener(v -> open("/device/activation"));
        findViewById(R.id.item_sync_config).setOnClickListener(v -> open("/device/sync_config"));
        findViewById(R.id.item_mapping_test).setOnClickListener(v -> open("/device/mapping_test"));
    }

    /**
     * Reads the device info at click time, not at creation, so the extras reflect DeviceManager's
     * state at that moment. All four routes get the same two extras.
     */
    private void open(String path) {
        DeviceInfo info = DeviceManager.getInstance().getDeviceInfo();
        ARouter.getInstance().build(path)
                .withString("key_device_code", info.getDeviceCode())
                .withInt("key_device_mapping_mode", info.getMappingMode())
                .navigation(this);
    }
}

/*
 * Asks the user to forget the gamepad in system Bluetooth settings, naming it from the device_name
 * extra or with a generic name. Done closes the page; when opened for a firmware upgrade, it first
 * opens the upgrade-mode scan, passing on the device code, firmware version and key_support_t from
 * its own intent. Nothing here checks that the bond was removed.
 */
package com.tormeren.device_manager.ui.connection;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.device_manager.R;
import com.tormeren.sdk.bluetooth.BluetoothUtils;

/**
 * 手动取消配对（路由 "/device/remove_bond"）：应用无法取消配对时，请用户在系统蓝牙设置里
 * 忽略该手柄；升级固件时之后回到升级模式扫描。
 */
public class RemoveBondActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_remove_bond_title);
        String name = getIntent().getStringExtra("device_name");
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.device_remove_bond_message,
                name == null ? getString(R.string.device_name_common) : name));
        ((TextView) findViewById(R.id.btn_primary)).setText(R.string.device_go_to_bluetooth_setting);
        findViewById(R.id.btn_primary).setOnClickListener(v -> BluetoothUtils.openBluetoothSettings(this));
        ((TextView) findViewById(R.id.btn_secondary)).setText(R.string.device_remove_bond_done);
        findViewById(R.id.btn_secondary).setOnClickListener(v -> done());
    }

    private void done() {
        // Extras missing from the intent are passed on as null strings or false.
        if (getIntent().getBooleanExtra("key_remove_bond_when_upgrade_firmware", false)) {
            ARouter.getInstance().build("/device/dfu_scan")
                    .withString("key_device_code", getIntent().getStringExtra("key_device_code"))
                    .withString("firmware_version", getIntent().getStringExtra("firmware_version"))
                    .withBoolean("key_support_t", getIntent().getBooleanExtra("key_support_t", false))
                    .navigation(this);
        }
        finish();
    }
}

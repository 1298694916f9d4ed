/*
 * Asks DeviceManager to connect when opened and on each primary-button tap, and offers the system
 * Bluetooth settings. As a sticky subscriber it gets the latest state when it registers, so an
 * already-connected gamepad closes the page at once. Otherwise the message shows connecting, or a
 * hint chosen by whether Bluetooth is on.
 */
package com.tormeren.device_manager.ui.connection;

import android.os.Bundle;
import android.widget.TextView;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device.DeviceManager;
import com.tormeren.device_manager.R;
import com.tormeren.sdk.bluetooth.BluetoothUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接手柄（路由 "/device/connection"）：连接已配对的手柄，连上后回到来时的页面。
 */
public class DeviceConnectionActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_connect_title);
        ((TextView) findViewById(R.id.btn_primary)).setText(R.string.device_connect_action);
        findViewById(R.id.btn_primary).setOnClickListener(v -> connect());
        ((TextView) findViewById(R.id.btn_secondary)).setText(R.string.device_go_to_bluetooth_setting);
        findViewById(R.id.btn_secondary).setOnClickListener(v -> BluetoothUtils.openBluetoothSettings(this));
        // start does nothing if a link already exists or is being made.
        connect();
    }

    private void connect() {
        DeviceManager.getInstance().start(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        TextView message = findViewById(R.id.tv_message);
        if (event.getDeviceInfo().isConnected()) {
            finish();
        } else if (event.getDeviceInfo().isConnecting()) {
            message.setText(R.string.connecting);
        } else {
            // Not connected and not connecting: the hint depends on whether Bluetooth is on.
            message.setText(BluetoothUtils.isBluetoothEnabled()
                    ? R.string.device_connect_notice : R.string.device_tips_bluetooth_closed_desc);
        }
    }
}

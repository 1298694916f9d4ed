/*
 * Reads the device name, address, code, firmware version, support flag and force-newest flag from
 * the intent and passes them to a single FirmwareMatchFragment in the container.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

public class FirmwareMatchActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike DFUScanActivity, a missing device code is passed on as null rather than replaced.
        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("device_name");
        String deviceAddress = intent.getStringExtra("device_address");
        String deviceCode = intent.getStringExtra("key_device_code");
        String firmwareVersion = intent.getStringExtra("firmware_version");
        boolean supportT = intent.getBooleanExtra("key_support_t", false);
        boolean forceNewest = intent.getBooleanExtra("firmware_force_newest", false);
        // The tag check keeps a recreated activity from adding a second fragment.
        if (findFragmentByTag(FirmwareMatchFragment.class.getSimpleName()) == null) {
            FirmwareMatchFragment firmwareUpdateFragment = FirmwareMatchFragment.newInstance(deviceName, deviceAddress, deviceCode, firmwareVersion, supportT, forceNewest);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), firmwareUpdateFragment, FirmwareMatchFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

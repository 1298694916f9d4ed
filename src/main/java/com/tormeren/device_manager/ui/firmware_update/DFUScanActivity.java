/*
 * Hosts DFUScanFragment below a toolbar titled for upgrade preparation. It passes along the device
 * code, firmware version, support flag and force-newest flag taken from the intent extras.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.os.Bundle;

import com.blankj.utilcode.util.StringUtils;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

public class DFUScanActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_with_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceCode = getIntent().getStringExtra("key_device_code");
        String firmwareVersionName = getIntent().getStringExtra("firmware_version");
        boolean supportT = getIntent().getBooleanExtra("key_support_t", false);
        boolean forceNewest = getIntent().getBooleanExtra("firmware_force_newest", false);
        // A missing device code becomes "all", and a missing version becomes "" through
        // null2Length0.
        if (deviceCode == null) {
            deviceCode = "all";
        }
        initToolbar();
        titleView.setText(R.string.upgrade_ready);
        // The tag check stops a recreated activity from adding a second fragment on top of the one
        // the fragment manager restored.
        if (findFragmentByTag(DFUScanFragment.class.getSimpleName()) == null) {
            DFUScanFragment dfuScanFragment = DFUScanFragment.newInstance(deviceCode, StringUtils.null2Length0(firmwareVersionName), supportT, forceNewest);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), dfuScanFragment, DFUScanFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

}

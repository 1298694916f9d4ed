/*
 * Hosts the firmware upgrade flow in a single container. start packs the target firmware and the
 * device details into the intent, and onCreate unpacks them and adds a FirmwareUpdateFragment.
 * When that fragment reports completion through UpgradeCallback, a success screen is added to the
 * same container. The screen is kept on while this activity's window is shown, so the display does
 * not sleep mid-upgrade.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.blankj.utilcode.util.FragmentUtils;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

/**
 * 开始升级固件
 */
public class FirmwareUpdateActivity extends BaseActivity implements FirmwareUpdateFragment.UpgradeCallback {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirmwareInfoBean firmwareInfoBean = (FirmwareInfoBean) getIntent().getSerializableExtra("firmware_info_bean");
        String deviceName = getIntent().getStringExtra("device_name");
        String deviceAddress = getIntent().getStringExtra("device_address");
        String firmwareVersion = getIntent().getStringExtra("firmware_version");
        boolean supportT = getIntent().getBooleanExtra("key_support_t",false);
        // Skipped when a fragment under the class's simple name already exists, as after
        // recreation, so the upgrade screen is not added twice.
        if (findFragmentByTag(FirmwareUpdateFragment.class.getSimpleName()) == null) {
            FirmwareUpdateFragment firmwareUpdateFragment = FirmwareUpdateFragment.newInstance(firmwareInfoBean, deviceName, deviceAddress, firmwareVersion, supportT);
            FragmentUtils.add(getSupportFragmentManager(), firmwareUpdateFragment, R.id.fl_container);
        }
    }

    /**
     * The extra keys must match those read in onCreate; the bean travels as a Serializable extra.
     */
    public static void start(Context context, FirmwareInfoBean firmwareInfoBean, String deviceName, String deviceAddress, String firmwareVersion, boolean supportT) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra("firmware_info_bean", firmwareInfoBean);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_address", deviceAddress);
        intent.putExtra("firmware_version", firmwareVersion);
        intent.putExtra("key_support_t",supportT);
        context.startActivity(intent);
    }

    @Override
    public void onUpgradeFinished(String deviceName, String firmwareVersion) {
        // Adds the success screen on top of the update fragment in the same container, passing on
        // the name and version it reported.
        FragmentUtils.add(getSupportFragmentManager(), FirmwareUpgradeSuccessFragment.newInstance(deviceName, firmwareVersion), R.id.fl_container);
    }

}

/*
 * Hosts FirmwareHistoryFragment, forwarding the device name, address, firmware list, current
 * firmware version and support flag that launch puts into the intent. It closes itself when an
 * ActivityQuitEvent is posted.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.device_manager.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirmwareHistoryActivity extends BaseActivity {

    /**
     * These extra keys must match the ones onCreate reads. The list travels as a Serializable
     * ArrayList, so FirmwareInfoBean must be serializable.
     */
    public static void launch(Context context, String deviceName, String deviceAddress, ArrayList<FirmwareInfoBean> list, String firmwareVersion, boolean supportT) {
        Intent intent = new Intent(context, FirmwareHistoryActivity.class);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("device_address", deviceAddress);
        intent.putExtra("list", list);
        intent.putExtra("firmware_version", firmwareVersion);
        intent.putExtra("key_support_t", supportT);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the quit event is received for the
        // activity's whole lifetime.
        registerEventBus();
        Intent intent = getIntent();
        String deviceName = intent.getStringExtra("device_name");
        String deviceAddress = intent.getStringExtra("device_address");
        String firmwareVersion = intent.getStringExtra("firmware_version");
        ArrayList<FirmwareInfoBean> arrayList = (ArrayList<FirmwareInfoBean>) intent.getSerializableExtra("list");
        boolean supportT = getIntent().getBooleanExtra("key_support_t", false);
        // The tag check avoids adding a duplicate fragment when the activity is recreated.
        if (findFragmentByTag(FirmwareHistoryFragment.class.getSimpleName()) == null) {
            FirmwareHistoryFragment firmwareUpdateFragment = FirmwareHistoryFragment.newInstance(deviceName, deviceAddress, arrayList, firmwareVersion, supportT);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), firmwareUpdateFragment, FirmwareHistoryFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityQuitEvent event) {
        finish();
    }
}

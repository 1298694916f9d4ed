/*
 * Hosts the mapping-mode choice and then, for flash play, the permission checks. Choosing
 * traditional mode sends an action that makes RemoteProvider set mapping mode 1, then closes.
 * Granting all permissions sends the driver connect request, which RemoteProvider answers at once
 * with a sticky DriverConnectEvent, then closes. The developer-option and USB-debug steps open the
 * system development settings.
 */
package com.tormeren.device_manager.ui.driver_active;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.device_manager.R;

/**
 * 映射驱动激活（路由 "/device/activation"）：先选择模式，闪玩模式再逐项检查激活所需的权限。
 */
public class DriverActivationActivity extends BaseActivity implements SwitchDeviceModeFragment.ModeSelectListener,
        PermissionFragment.OnFragmentInteractionListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_with_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_activation);
        // Only on first creation; after recreation the fragment manager restores its fragments, so
        // adding again would duplicate them.
        if (savedInstanceState == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), SwitchDeviceModeFragment.newInstance(),
                    SwitchDeviceModeFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    @Override
    public void onFlashPlaySelected() {
        // addToBackStack lets Back return to the mode choice.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, PermissionFragment.Companion.newInstance(), PermissionFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onTraditionModeSelected() {
        remote().sendAction(this, "remote_action_switch_traditional_mode");
        ToastUtil.show(getString(R.string.traditional_mapping_mode));
        finish();
    }

    @Override
    public void openDeveloperOptionPage() {
        DeveloperOptionGuideDialog dialog = DeveloperOptionGuideDialog.Companion.newInstance();
        // The dialog is dismissed before leaving for the settings page.
        dialog.setListener(() -> {
            dialog.dismiss();
            openDevelopmentSettings();
        });
        dialog.show(getSupportFragmentManager(), "developer_option");
    }

    @Override
    public void checkUsbDebugState() {
        ToastUtil.show(getString(R.string.device_check_developer_permission_closed));
        openDevelopmentSettings();
    }

    @Override
    public void onAllPermissionGranted() {
        remote().sendAction(this, "remote_action_driver_connect_request");
        finish();
    }

    private void openDevelopmentSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    private static IRemoteProvider remote() {
        // Looked up by route on each call; /float/provider is the route of RemoteProvider.
        return (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
    }
}

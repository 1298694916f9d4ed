/*
 * Home screen of the space section: it shows the pad connection state as an icon and opens the key
 * and LED setting screens. The connected flag starts false and is updated from sticky
 * BluetoothConnectStateEvent posts, which arrive after registerEventBus in onViewCreated; the
 * subscription is removed in onDestroy. Each setting click must first pass checkConnectionAllowed,
 * which either returns true or shows a dialog. The warn dialog can route to the device connection
 * page through ARouter.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.DeviceCodes;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.device.DeviceManager;
import com.tormeren.device.EmulatorChecker;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宇宙空间首页 fragment
 */

public class SpaceHomeFragment extends FZFragment {

    private TextView keyText;
    private TextView ledText;
    private ImageView connectIcon;
    /**
     * False until a connection event arrives. It is read by the icon click handler, by
     * checkConnectionAllowed and by refreshConnectView.
     */
    private boolean connected;

    public static SpaceHomeFragment newInstance() {
        return new SpaceHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.action_apex_space);
        keyText = findView(R.id.tv_setting_key);
        ledText = findView(R.id.tv_setting_led);
        connectIcon = findView(R.id.image_gamepad_connect_state);
        // Runs before registerEventBus, so the icon first shows the disconnected state and the
        // listeners are in place before any event arrives.
        refreshConnectView();
        registerEventBus();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }
    /**
     * Attaches the click listeners; runs once the views are found and again on each connection
     * event.
     */
    private void refreshConnectView() {
        if (connected) {
            connectIcon.setBackgroundResource(R.drawable.apex_gamepad_connect);
        } else {
            connectIcon.setBackgroundResource(R.drawable.apex_gamepad_disconnect);
        }
        connectIcon.setOnClickListener(this::onConnectIconClick);
        keyText.setOnClickListener(this::onKeyClick);
        ledText.setOnClickListener(this::onLedClick);
    }


    /**
     * Shows a toast only when disconnected; when connected, the tap does nothing.
     */
    private void onConnectIconClick(View view) {
        if (!connected) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
        }
    }

    private void onKeyClick(View view) {
        if (checkConnectionAllowed()) {
            SpaceSettingKeyActivity.start(activity);
        }
    }

    private void onLedClick(View view) {
        if (checkConnectionAllowed()) {
            SpaceSettingLedActivity.start(activity);
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails picks the dialog. When not
     * connected, the warn dialog offers a connect button. On an emulator, or on a device type
     * other than 3, the single-button dialog appears. Only a connected, non-emulator device of
     * type 3 returns true.
     */
    private boolean checkConnectionAllowed() {
        if (!connected) {
            showWarnDialog(getString(R.string.warm_prompt),
                    getString(R.string.you_disconnect_macro),
                    getString(R.string.space_setting_just_look),
                    getString(R.string.connect_macro));
            return false;
        } else if (EmulatorChecker.isEmulator()) {
            showJustLookDialog(getString(R.string.warm_prompt),
                    getString(R.string.space_setting_warning_x86_connect),
                    getString(R.string.space_setting_just_look),
                    getString(R.string.space_setting_warning_x86_connect)
            );
            return false;
        } else if (DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName()) != 3) {
            // 仅支持设备类型 3
            showJustLookDialog(getString(R.string.warm_prompt),
                    getString(R.string.space_setting_device_limit_description),
                    getString(R.string.space_setting_just_look),
                    getString(R.string.space_setting_warning_device_not_support)
            );
            return false;
        }
        return true;
    }

    /**
     * Two-button dialog: the positive button opens the connection page and then dismisses the
     * dialog, while the negative button only dismisses it.
     */
    private void showWarnDialog(String title, String message, String leftText, String rightText) {
        new FZDialog.Builder()
                .setTitle(title)
                .setContent(message)
                .setNegativeText(leftText)
                .setPositiveText(rightText)
                .setCancelable(true)
                .setPositiveListener((dialog) -> connectDevice(dialog))
                .setNegativeListener((dialog) -> dialog.dismiss())
                .show(getParentFragmentManager(), "space_home_warn");
    }

    private void connectDevice(DialogFragment dialog) {
        ARouter.getInstance().build("/device/connection").navigation(getContext());
        dialog.dismiss();
    }

    /**
     * Shows one button, labelled with leftText, that only dismisses the dialog.
     */
    private void showJustLookDialog(String title, String message, String leftText, String rightText) {
        new FZDialog.Builder()
                .setTitle(title)
                .setContent(message)
                .setSingleButtonText(leftText)
                .setSingleButtonListener((dialog) -> dialog.dismiss())
                .show(getParentFragmentManager(), "space_home_just_look");
    }

    /**
     * Because the subscription is sticky, the last posted connection state is delivered as soon as
     * the fragment registers, so the icon matches it even if the event was sent before this screen
     * opened. Delivery is on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        onConnectStateChanged(event);
    }

    /**
     * refreshConnectView runs with the previous value of connected and reattaches the listeners.
     * The icon is then set again from the event's state.
     */
    private void onConnectStateChanged(BluetoothConnectStateEvent event) {
        refreshConnectView();
        connected = event.isConnected();
        if (connected) {
            connectIcon.setBackgroundResource(R.drawable.apex_gamepad_connect);
        } else {
            connectIcon.setBackgroundResource(R.drawable.apex_gamepad_disconnect);
        }
    }

}

/*
 * Key test screen. Starting the fragment sends a start-test action through the remote provider,
 * and stopping it sends the end action. In between, each controller report event is decoded into
 * the numbers of the pressed keys, shown in a text view. Subclasses change only the title, through
 * getTitle.
 */
package com.tormeren.device_manager.ui.mapping_test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.FZFragment;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 按键测试：进入测试模式后显示手柄上报中按下的键（14 字节的按键上报：字节 4-5 为键 0-15，
 * 字节 9 为键 18-21，字节 8 为键 24-31），离开时结束测试。
 */
public class KeyMappingTestFragment extends FZFragment {

    public static KeyMappingTestFragment newInstance() {
        return new KeyMappingTestFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_fragment_key_mapping_test;
    }

    /**
     * Overridable, so a subclass reuses the whole screen with another title.
     */
    protected int getTitle() {
        return R.string.device_key_mapping_test;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) findView(R.id.tv_test_title)).setText(getTitle());
        findView(R.id.btn_exit).setOnClickListener(v -> finishPage());
    }

    @Override
    public void onStart() {
        super.onStart();
        remote().sendAction(getHostContext(), "device_uart_test");
    }

    @Override
    public void onStop() {
        remote().sendAction(getHostContext(), "remote_action_end_test_keymapping");
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothDeviceOperateEvent event) {
        byte[] report = event.value;
        // Reports of any other length, or none, leave the text unchanged.
        if (report == null || report.length != 14) {
            return;
        }
        // Example: report[4] = 0x03 and report[5] = 0x01 with the rest zero builds " K0 K1 K8",
        // which is trimmed to "K0 K1 K8".
        StringBuilder keys = new StringBuilder();
        appendKeys(keys, report[4], 0);
        appendKeys(keys, report[5], 8);
        appendKeys(keys, report[9], 18);
        appendKeys(keys, report[8], 24);
        TextView text = findView(R.id.tv_keys);
        text.setText(keys.length() == 0 ? getString(R.string.device_key_test_none)
                : getString(R.string.device_key_test_pressed, keys.toString().trim()));
    }

    /**
     * Each set bit b, scanned from bit 0 up, adds key number first + b: bits 0x05 with first 8 add
     * " K8 K10".
     */
    private static void appendKeys(StringBuilder keys, byte bits, int first) {
        for (int bit = 0; bit < 8; bit++) {
            if ((bits & (1 << bit)) != 0) {
                keys.append(" K").append(first + bit);
            }
        }
    }

    /**
     * Looks the provider up by route on every call rather than holding it.
     */
    private static IRemoteProvider remote() {
        return (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
    }
}

/*
 * Pop-up page for choosing which pad key to remap: it shows the current key's name and waits for
 * the pad to report a press. Frames arrive as sticky BluetoothDeviceOperateEvent posts and go to
 * handleUartData, which either shows a hint, ignores the frame, or closes the page with result 100
 * and the chosen key under position. The setting and recover buttons close the page with results
 * 101 and 102. A tap on the content area closes it without setting a result here.
 */
package com.tormeren.apex_space.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.base.common.FZFragment;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 无线按键键位设置弹窗的Fragment
 */
public class SpaceHomeNoLineSettingSelectPopFragment extends FZFragment {

    private AutoRelativeLayout contentView;
    private TextView settingButton;
    private TextView recoverButton;
    private TextView titleView;
    private TextView selectKeyNameView;

    /**
     * The key being configured. It comes from the arguments, is -1 only if they lack key_id, and
     * is overwritten by the key picked from a frame.
     */
    private int keyId;
    //用于更新 【单键】 的提示文字
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored, so every message sets the same hint. The no-argument
            // Handler is bound to the looper of the thread that built the fragment, so the text
            // changes in a later pass of that loop, after handleUartData has returned.
            selectKeyNameView.setText(getString(R.string.space_map_action_desc));
        }
    };

    public static SpaceHomeNoLineSettingSelectPopFragment newInstance(int keyId) {
        SpaceHomeNoLineSettingSelectPopFragment fragment = new SpaceHomeNoLineSettingSelectPopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_id", keyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_key_no_line_pop;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            keyId = getArguments().getInt("key_id", -1);
        }

        registerEventBus();
        contentView = findView(R.id.rl_content_view);
        settingButton = findView(R.id.tv_setting);
        recoverButton = findView(R.id.tv_recover);
        titleView = findView(R.id.tv_title);
        selectKeyNameView = findView(R.id.select_key_name);

        contentView.setOnClickListener(this::onContentClick);
        settingButton.setOnClickListener(this::onSettingClick);
        recoverButton.setOnClickListener(this::onRecoverClick);
        updateTitle();
    }

    private void onContentClick(View view) {
        finishPage();
    }

    private void onSettingClick(View view) {
        Intent intent = new Intent();
        // Result 101 carries an empty intent, unlike results 100 and 102, which both put a key id
        // under position.
        activity.setResult(101, intent);
        finishPage();
    }

    private void onRecoverClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("position", keyId);      //还原的键位id；
        activity.setResult(102, intent);
        finishPage();
    }

    private void updateTitle() {
        if (keyId != -1) {
            // The title comes from ApexConfig.getKeyName. With -1, the layout's own title text
            // stays.
            titleView.setText(ApexConfig.getKeyName(keyId));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothDeviceOperateEvent event) {
        // Because the subscription is sticky, the last frame posted before registration is also
        // handled once the page subscribes.
        handleUartData(event.value);
    }

    /**
     * 解析手柄上报的按键数据，取第一个按下的按键作为选中的键位
     */
    public void handleUartData(byte[] data) {
        //14个字节
        if (data.length != 14) {
            return ;
        }
        // 识别码
        int fore = data[4] & 0xff;
        // Masking with 0xff reads each byte as a value from 0 to 255 instead of as a negative Java
        // byte.
        int second = data[5] & 0xff;
        int third = data[8] & 0xff;
        int fourth = data[9] & 0xff;
        // Buttons are added in the order of the checks below, not by key id, and that order
        // decides which press wins. For example, with data[4] = 0x09 (bits 1 and 8), key 0 is
        // added before key 3. If data[5] also has bit 16 set, key 12 is added first.
        List<Integer> buttons = new ArrayList<Integer>();
        if ((second & 16) != 0) {
            buttons.add(12);
        }
        if ((second & 4) != 0) {
            buttons.add(10);
        }
        if ((second & 32) != 0) {
            buttons.add(13);
        }
        if ((second & 8) != 0) {
            buttons.add(11);
        }
        if ((fore & 1) != 0) {
            buttons.add(0);
        }
        if ((fore & 8) != 0) {
            buttons.add(3);
        }
        if ((fore & 2) != 0) {
            buttons.add(1);
        }
        if ((fore & 4) != 0) {
            buttons.add(2);
        }
        if ((second & 1) != 0) {
            buttons.add(8);
        }
        if ((fore & 128) != 0) {
            buttons.add(7);
        }
        if ((fore & 16) != 0) {
            buttons.add(4);
        }
        if ((fore & 32) != 0) {
            buttons.add(5);
        }
        if ((fore & 64) != 0) {
            buttons.add(6);
        }
        if ((second & 2) != 0) {
            buttons.add(9);
        }
        if ((second & 128) != 0) {
            buttons.add(15);
        }
        if ((second & 64) != 0) {
            buttons.add(14);
        }
        if ((third & 16) != 0) {
            buttons.add(28);
        }
        if ((third & 8) != 0) {
            buttons.add(27);
        }
        if ((third & 1) != 0) {
            buttons.add(24);
        }

        // If any of the six low bits of data[9] is set, the method only shows the single-key hint
        // through handler and returns without choosing a key, even when buttons is not empty.
        if ((fourth & 1) != 0) {
            handler.sendEmptyMessage(0);
            return ;
        } else if ((fourth & 0x02) != 0) {
            handler.sendEmptyMessage(0);
            return ;
        } else if ((fourth & 0x04) != 0) {
            handler.sendEmptyMessage(0);
            return ;
        } else if ((fourth & 0x08) != 0) {
            handler.sendEmptyMessage(0);
            return ;

        } else if ((fourth & 0x10) != 0) {
            handler.sendEmptyMessage(0);
            return ;

        } else if ((fourth & 0x20) != 0) {
            handler.sendEmptyMessage(0);
            return ;

        } else if (buttons.size() == 0) {
            return ;
        } else {
            keyId = buttons.get(0);
        }
        // Result 100 returns the chosen key id under position, and then the page closes.
        Intent intent = new Intent();
        intent.putExtra("position", keyId);
        activity.setResult(100, intent);
        finishPage();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the device_uart_test action is sent again each time the page
        // returns. It goes to the provider registered at /float/provider.
        super.onResume();
        ((IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation()).sendAction(activity, "device_uart_test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home button closes the page.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishPage();
                break;
        }
        return true;
    }

}

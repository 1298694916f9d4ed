/*
 * Records a controller macro from Bluetooth input, lets the user edit each step's delay, and saves
 * the steps either through a follow-up save screen or straight to a JSON file. While recording is
 * on, each Bluetooth report whose pressed-key set differs from the last recorded set becomes one
 * SpaceMacroActionBean, and the time until the next change becomes that step's delay, so actions,
 * currentKeys, lastActionTime and actionCount change together. No step is added while actionCount
 * equals 21, and the list on screen is refreshed through the handler. Before saving or leaving,
 * encodeActions turns the per-step delays into cumulative two-byte counts in 10 ms units, the same
 * form initData decodes when the page opens.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.DeviceCodes;
import com.tormeren.apex_space.adapter.MacroActionAdapter;
import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexCodec;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device.DeviceManager;
import com.tormeren.device.EmulatorChecker;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制宏
 */
public class SpaceHomeSettingMakeMacroDetailActivity extends BaseActivity {
    // 滚动框
    private NestedScrollView scrollView;
    // 选择的按键
    private int keyId;
    // 按键名称
    private TextView keyTitleText;
    // 宏动作的个数
    private TextView countText;
    // 宏名称
    private String macroName;
    // 当前宏名称
    private TextView macroNameText;
    // 宏动作列表
    private ListView actionListView;
    // 宏动作的适配器
    private MacroActionAdapter macroAdapter;
    // 正在录制中的动画
    private View recordingAnimView;
    // 旗图片的动画
    private View flagAnimView;
    // 手柄是否连接
    private boolean deviceConnected = false;
    // 宏动作数
    private int actionCount = 0;
    // 宏动作
    private ArrayList<SpaceMacroActionBean> actions = new ArrayList<>();
    // 初始的宏动作列表
    private ArrayList<SpaceMacroActionBean> originalActions = new ArrayList<>();
    // 选中的动作位置
    private int selectedIndex;
    // 当前的按键集合
    private List<Integer> currentKeys = new ArrayList<>();
    // 上一次的时间
    private long lastActionTime = 0;
    // 开始、停止、重新录制布局布局
    private AutoLinearLayout restartLayout;
    // 是否正在录制中
    private boolean recording = false;
    // 宏录制图片
    private ImageView restartImage;
    // 宏录制文字
    private TextView restartText;
    // 宏录制保存应用文字
    private TextView applyText;
    // 宏录制指导布局
    private AutoRelativeLayout guideLayout;
    // 宏录制指导
    private AutoLinearLayout firstRestartLayout;

    // 宏处理
    public Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is created with the activity on that
        // thread. Message 0, sent by onBluetoothData after each new step, refreshes the count
        // label and the list.
        public void handleMessage(Message msg) {
            // 处理消息
            switch (msg.what) {
                case 0:
                    // The label only changes while there are fewer than 21 steps, so a 21st step
                    // leaves it showing 20. encodeActions drops that 21st step before any save.
                    if (actions.size() < 21) {
                        countText.setText(String.format(getResources().getString(R.string.make_macro_manage_detail_had_finish_num), actions.size()));
                    }
                    macroAdapter.setData(actions);
                    // Posted rather than called directly, so the scroll runs after this message
                    // returns and the adapter update has been handled.
                    post(() -> scrollToBottom());
                    break;
            }
        }

        /**
         * 滚动到低部
         */
        private void scrollToBottom() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    /**
     * 设置布局值
     *
     * @return int
     */
    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_make_macro_detail;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 继承onCreate
        super.onCreate(savedInstanceState);
        // 标题和返回按钮是否显示
        initToolbar();
        // 设置标题
        titleView.setText(R.string.make_macro_manage_detail_title);
        // 获取传递过来的参数
        keyId = getIntent().getIntExtra("key_id", -1);
        // macro_name is null for a new macro. onSaveClick uses that null to choose the save screen
        // over a direct file write, and initData uses a null or empty name to pick the
        // save-and-apply label.
        macroName = getIntent().getStringExtra("macro_name");
        // 滚动框
        scrollView = findViewById(R.id.scrollview);
        // 按键名称
        keyTitleText = findViewById(R.id.tv_key_title);
        // 宏动作的个数
        countText = findViewById(R.id.tv_number);
        // 当前宏名称
        macroNameText = findViewById(R.id.tv_macro_name);
        // 宏动作列表
        actionListView = findViewById(R.id.lv_list_view);
        // 禁用嵌套滑动
        actionListView.setNestedScrollingEnabled(false);
        // 正在录制中的动画
        recordingAnimView = findViewById(R.id.view_animation_making);
        // 旗图片的动画
        flagAnimView = findViewById(R.id.view_animation_flag);
        // 开始、停止、重新录制布局布局
        restartLayout = findViewById(R.id.ll_layout_restart);
        // 宏录制图片
        restartImage = findViewById(R.id.iv_image_restart);
        // 宏录制文字
        restartText = findViewById(R.id.tv_text_restart);
        // 宏录制保存应用文字
        applyText = findViewById(R.id.tv_apply);
        // 宏录制指导布局
        guideLayout = findViewById(R.id.rl_layout_guide);
        // 宏录制指导
        firstRestartLayout = findViewById(R.id.ll_first_restart);
        // 初始化宏动作的适配器
        macroAdapter = new MacroActionAdapter(this, actionListView);
        // 宏动作的适配器设置
        macroAdapter.setOnActionListener(new MacroActionAdapter.MacroActionListener() {
            @Override
            public void onTimeClick(int value) {
                // Stored before the recording check, so that onTimeConfirm, called later from the
                // dialog, knows which step to change.
                selectedIndex = value;
                // 如果宏录制状态
                if (recording) {
                    // 正在录制中不能修改延迟时间
                    ToastUtil.show(getString(R.string.during_recording_cannot_change_time));
                } else {
                    // 获取延迟时间，赋初始值
                    int time = actions.get(selectedIndex).getDelayTime();
                    // 显示延迟时间对话框
                    showTimeDialog(time);
                }
            }

            @Override
            public void onRecordFinished() {
                // Wrapped in runOnUiThread so the view changes run on the UI thread whatever
                // thread the adapter calls from. It puts the button back in its stopped, re-record
                // state and leaves actions as they are.
                runOnUiThread(() -> {
                    recording = false;
                    restartImage.setBackgroundResource(R.drawable.apex_macro_restart);
                    recordingAnimView.setVisibility(View.GONE);
                    flagAnimView.setVisibility(View.VISIBLE);
                    restartText.setText(getString(R.string.reset_record));
                });
            }
        });
        // 宏动作的适配器设置到列表
        actionListView.setAdapter(macroAdapter);
        // 获取数据
        initData();
        // 是否第一次使用宏录制
        ApexConfig.loadGuideState(this);
        // 第一次使用的指导布局显示
        if (!ApexConfig.guideShown) {
            // 指导布局显示
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // 设置遥控协议
        IRemoteProvider remoteControlProvider = (IRemoteProvider) ARouter.getInstance()
                .build("/float/provider").navigation();
        // Sent on every resume, not only on create, to the provider found at the /float/provider
        // route.
        remoteControlProvider.sendAction(this, "device_uart_test");
    }

    /**
     * onDestroy 监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放资源
        unregisterEventBus();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // 按键名称
        if (keyId != -1) {
            keyTitleText.setText(ApexConfig.getKeyName(keyId));
        }
        // 如果宏名称不为空
        if (!TextUtils.isEmpty(macroName)) {
            // 应用文字
            applyText.setText(getString(R.string.apply));
            // 当前宏名称
            macroNameText.setText(macroName);
            // 录制开始图片
            restartImage.setBackgroundResource(R.drawable.apex_macro_restart);
            // 录制开始文字
            restartText.setText(getString(R.string.reset_record));
        } else {
            // 保存应用文字
            applyText.setText(getString(R.string.make_macro_manage_detail_save_apply));
        }
        // 如果宏动作的列表不为空
        if (getIntent().getSerializableExtra("list_macro") != null) {
            // 清空宏动作的列表
            actions.clear();
            // 添加宏动作的列表
            actions.addAll((List<SpaceMacroActionBean>) getIntent().getSerializableExtra("list_macro"));
            // Decodes each loaded step. The two step bytes are read as a 16-bit count with step1
            // as the high byte and step0 as the low byte, then multiplied by 10 ms to give the
            // cumulative time that encodeActions wrote. Each step's own delay is that time minus
            // the delays already set on the earlier steps. Example: counts 15 and 40 give 150 ms
            // and 400 ms, so the delays become 150 and 400 - 150 = 250.
            for (int i = 0; i < actions.size(); i++) {
                byte[] step = new byte[2];
                step[1] = actions.get(i).getStep0();
                step[0] = actions.get(i).getStep1();
                int time = Integer.parseInt(bytesToHex(step), 16) * 10;
                if (i == 0) {
                    actions.get(i).setDelayTime(time);
                } else {
                    int value = 0;
                    // Sums the delays already decoded for steps 0 to i-1, which is the cumulative
                    // time up to the previous step.
                    for (int j = 0; j < i; j++) {
                        value += actions.get(j).getDelayTime();
                    }
                    actions.get(i).setDelayTime(time - value);
                }

                // The button mask uses the same byte order, with btnState1 high and btnState0 low.
                // Each code in ApexConfig.keyCodes whose bit (1 << code) is set in the mask is
                // added. For example, mask 0x0011 yields codes 0 and 4, if both are listed there.
                byte[] btn = new byte[2];
                btn[1] = actions.get(i).getBtnState0();
                btn[0] = actions.get(i).getBtnState1();
                int btnState = Integer.parseInt(bytesToHex(btn), 16);
                List<Integer> keys = new ArrayList<>();
                for (int j = 0; j < ApexConfig.keyCodes.length; j++) {
                    int key = 1 << ApexConfig.keyCodes[j];
                    // (key | btnState) == btnState holds exactly when that key's bit is already
                    // set in btnState.
                    if ((key | btnState) == btnState) {
                        keys.add(ApexConfig.keyCodes[j]);
                    }
                }
                actions.get(i).setListKey(keys);
            }
            // 将宏动作的列表设置到宏动作的适配器中
            macroAdapter.setData(actions);
            // 获取宏动作的个数
            actionCount = actions.size();
            // 设置宏总数
            countText.setText(String.format(getResources().getString(R.string.make_macro_manage_detail_had_finish_num), actionCount));
            // 获取录制的当前时间
            lastActionTime = System.currentTimeMillis();
            // 宏动作的适配器
            macroAdapter.setCurrentPosition(actions.size());
            // 清空初始的宏动作
            if (originalActions != null) {
                // Snapshot for checkUnsavedChanges. It holds copies of the step bytes, so an edit
                // of a step does not change the snapshot too.
                originalActions.clear();
                // The copies carry the step, button and meta bytes but no delay or key list.
                // checkUnsavedChanges runs encodeActions before comparing, so the live steps'
                // bytes reflect their current delays at that point.
                for (SpaceMacroActionBean action : actions) {
                    SpaceMacroActionBean copy = new SpaceMacroActionBean();
                    copy.setStep0(action.getStep0());
                    copy.setStep1(action.getStep1());
                    copy.setBtnState0(action.getBtnState0());
                    copy.setBtnState1(action.getBtnState1());
                    copy.setMeta(action.getMeta());
                    originalActions.add(copy);
                }
            }
        }

        //录制开始
        restartLayout.setOnClickListener((View v) -> onRecordClick(v));

        //录制指导
        firstRestartLayout.setOnClickListener((View v) -> onGuideClick(v));

        //保存应用
        applyText.setOnClickListener((View v) -> onSaveClick(v));
    }

    /**
     * 录制开始按钮点击
     */
    private void onRecordClick(View v) {
        // 重新录制
        if (!recording && restartText.getText().equals(getString(R.string.reset_record))) {
            // Re-record path, taken only when stopped and the label reads re-record. Confirming
            // dialog 300 clears the steps after a 50 ms wait, through resetRecordDelayed.
            showConfirmDialog(300, getString(R.string.reset_record), getString(R.string.are_you_sure_reset_record_desc), getString(R.string.cancel), getString(R.string.confirm));
        }
        // 开始录制
        else if (!recording && restartText.getText().equals(getString(R.string.start_record))) {
            // 宏录制状态
            recording = true;
            // 录制停止图片
            restartImage.setBackgroundResource(R.drawable.apex_macro_stop);
            // 录制中动画
            recordingAnimView.setVisibility(View.VISIBLE);
            // 旗图片动画
            flagAnimView.setVisibility(View.GONE);
            // 停止文字
            restartText.setText(getString(R.string.stop_record));
        }
        // 停止录制
        else {
            // No change follows the last step, so its delay is 0 rather than still unknown.
            if (!actions.isEmpty() && actions.get(actions.size() - 1).getDelayTime() < 0) {
                actions.get(actions.size() - 1).setDelayTime(0);
            }
            // 设置行动状态
            macroAdapter.setCurrentPosition(-1);
            // 宏录制状态
            recording = false;
            // 录制开始图片
            restartImage.setBackgroundResource(R.drawable.apex_macro_restart);
            // 录制中动画
            recordingAnimView.setVisibility(View.GONE);
            // 旗图片动画
            flagAnimView.setVisibility(View.VISIBLE);
            // 重新录制文字
            restartText.setText(getString(R.string.reset_record));
        }
    }

    /**
     * 宏录制指导点击
     */
    private void onGuideClick(View v) {
        // 宏录制指导
        ApexConfig.setGuideShown(this);
        // 录制指导隐藏
        guideLayout.setVisibility(View.GONE);
        // 开始录制
        restartLayout.performClick();
    }

    /**
     * 保存应用按钮点击
     */
    private void onSaveClick(View v) {
        // 宏录制状态
        if (recording) {
            // 请先停止录制
            ToastUtil.show(getString(R.string.stop_record_first));
        } else {
            // 首先判断是否需要隐藏软件键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            //如果键盘显示在屏幕上，则隐藏,如果键盘没有显示在屏幕上，则显示
            if (imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0)) {
                // 显示软键盘
                imm.showSoftInput(getWindow().getDecorView(), 0);
            } else {
                // 动作延迟数量为0
                if (actions.size() == 0) {
                    // 当前宏动列表为空！无法保存
                    ToastUtil.show(getString(R.string.no_action_cannot_save));
                    // The checks run in this order, and each stops the save with its own toast: no
                    // steps, no Bluetooth connection, emulator, then a device type other than 3.
                    // The keyboard branch above also stops the save when hideSoftInputFromWindow
                    // reports that a keyboard was hidden.
                    return;
                }
                // 蓝牙链接状态
                if (!deviceConnected) {
                    // 宏设置状态下，不要断开蓝牙
                    ToastUtil.show(getString(R.string.you_disconnect_macro));
                    return;
                }
                // 模拟器
                if (EmulatorChecker.isEmulator()) {
                    // 模拟器不可以设置按键
                    ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
                    return;
                }
                // Apex是否连接
                if (DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName()) != 3) {
                    // 您的手柄不能使用宏功能
                    ToastUtil.show(getString(R.string.space_setting_device_limit_description));
                    // Only type code 3 from DeviceCodes, looked up by the connected device's name,
                    // gets past this check.
                    return;
                }
                // 编码动作时间
                encodeActions();
                // 如果宏名称不存在
                if (macroName == null) {
                    // 跳转活动
                    Intent intent = new Intent(this, SpaceHomeSettingMakeMacroDetailSaveActivity.class);
                    // 按键ID
                    intent.putExtra("key_id", keyId);
                    // 宏动作
                    intent.putExtra("list_macro", actions);
                    // 跳转保存页面
                    startActivityForResult(intent, 500);

                }
                // 如果宏名称存在
                else {
                    // 宏事件保存
                    saveMacroFile();
                }
            }
        }
    }

    /**
     * 保存提示对话框
     */
    private void showConfirmDialog(int what, String title, String desc,
                                   String cancelStr, String confirmStr) {
        // 对话框的通用建立
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Builds a custom two-button dialog. The code in what (300 for re-record, 400 for unsaved
        // changes) is passed to both button handlers, which act on it and then dismiss the dialog.
        Dialog dialog;
        // 布局导入
        View view = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDesc = view.findViewById(R.id.tv_desc);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        // 标题
        tvTitle.setText(title);
        // 描述
        tvDesc.setText(desc);
        // 左侧按钮
        tvCancel.setText(cancelStr);
        // 右侧按钮
        tvConfirm.setText(confirmStr);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的后面
        // 取消操作
        tvCancel.setOnClickListener((View v) -> {
            onDialogCancel(what, dialog, v);
        });
        // 确认执行
        tvConfirm.setOnClickListener((View v) -> {
            onDialogConfirm(what, dialog, v);
        });
    }

    /**
     * 取消对话框
     *
     * @param what   Int
     * @param dialog Dialog
     * @param v      View
     */
    private void onDialogCancel(int what, Dialog dialog, View v) {
        // For 400 the left button carries the leave label, so cancel here means discard and exit.
        // For 300, cancel only closes the dialog.
        switch (what) {
            case 300:
                break;
            case 400:
                discardAndExit();
                break;
        }
        // 对话框关闭
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 确认对话框
     *
     * @param what   Int
     * @param dialog Dialog
     * @param v      View
     */
    private void onDialogConfirm(int what, Dialog dialog, View v) {
        // Only 300 acts on confirm. For 400 the right button carries the cancel label, so
        // confirming just closes the dialog and stays on the page.
        switch (what) {
            case 300:
                resetRecordDelayed();
                break;
            case 400:
                break;
        }
        // 对话框关闭
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 离开
     */
    private void discardAndExit() {
        // 宏动作显示
        macroAdapter.setCurrentPosition(0);
        // 宏活动结束
        finishPage();
    }

    /**
     * 重新录制
     */
    private void resetRecordDelayed() {
        // 等待50毫秒
        new Handler().postDelayed(() -> resetRecord(), 50);
    }

    /**
     * 重新录制
     */
    private void resetRecord() {
        // 宏动作显示
        macroAdapter.setCurrentPosition(0);
        // 宏录制状态
        recording = true;
        // 录制停止图片
        restartImage.setBackgroundResource(R.drawable.apex_macro_stop);
        // 录制中动画显示
        recordingAnimView.setVisibility(View.VISIBLE);
        // 旗动画隐藏
        flagAnimView.setVisibility(View.GONE);
        // 停止录制文字
        restartText.setText(getString(R.string.stop_record));
        //宏总数是零
        countText.setText(String.format(getResources().getString(R.string.make_macro_manage_detail_had_finish_num), "0"));
        // 宏动作的列表
        actions.clear();
        // 宏动作的适配器
        macroAdapter.setData(actions);
        // With lastActionTime at 0, the next differing report starts a fresh clock. Clearing
        // currentKeys means the first report with any key pressed counts as a change, while an
        // all-released report matches the empty set and adds nothing.
        lastActionTime = 0;
        actionCount = 0;
        currentKeys.clear();
    }

    /**
     * 编码行动
     */
    private void encodeActions() {
        // Drops a 21st step, then writes each step's cumulative time. That is the running total of
        // delays up to and including step i, divided by 10 and formatted as four hex digits.
        // ApexCodec.hexToBytes splits it, with index 1 going to step0 and index 0 to step1.
        // Example: delays 150 and 250 give totals 150 and 400, so the counts are 0x000F and
        // 0x0028.
        if (actions.size() == 21) {
            actions.remove(20);
        }
        int time = 0;
        for (int i = 0; i < actions.size(); i++) {
            time += actions.get(i).getDelayTime();
            byte[] macro = ApexCodec.hexToBytes(String.format("%04x", time / 10));
            actions.get(i).setStep0(macro[1]);
            actions.get(i).setStep1(macro[0]);
        }
    }

    /**
     * 宏事件文件保存
     */
    private void saveMacroFile() {
        // Builds {title, data:[...]} with one object per step holding the raw bytes. Each byte is
        // stored as a signed number, so 0xF4 is written as -12.
        JSONObject object = new JSONObject();

        try {
            JSONArray arrayDatas = new JSONArray();

            for (int i = 0; i < actions.size(); i++) {
                JSONObject object1 = new JSONObject();
                object1.put("step_0", actions.get(i).getStep0());
                object1.put("step_1", actions.get(i).getStep1());
                object1.put("btn_state_0", actions.get(i).getBtnState0());
                object1.put("btn_state_1", actions.get(i).getBtnState1());
                object1.put("meta", actions.get(i).getMeta());
                arrayDatas.put(object1);
            }

            object.put("title", macroName);
            object.put("data", arrayDatas);

        } catch (JSONException e) {
            // A JSON failure is only logged, and the file is still written with whatever the
            // object holds.
            e.printStackTrace();
        }
        // Without mounted external storage nothing is written, and the failure toast is shown
        // instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Deletes any existing file with the same name first, because the stream below opens
            // in append mode. Without the delete, the new JSON line would follow the old one in
            // the same file.
            for (int i = 0; i < listMacroFiles().size(); i++) {
                if (listMacroFiles().get(i).equals(getPackageName() + "." + macroName + ".apex.macro")) {
                    File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR + getPackageName() + "." + macroName + ".apex.macro");
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
            }
            PrintStream ps = null;
            // The file is named <package>.<macroName>.apex.macro and sits under the external
            // storage root plus ApexConfig.MACRO_DIR. Parent directories are created if they are
            // absent.
            File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR + getPackageName() + "." + macroName + ".apex.macro");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                ps = new PrintStream(new FileOutputStream(file, true));
                ps.println(object.toString());
                // PrintStream keeps write errors to itself; a failed write is a failed save.
                if (ps.checkError()) {
                    throw new IOException();
                }
            } catch (Exception e) {
                // Any failure, including the checkError case, shows the no-storage toast and
                // returns without setting a result. The finally block still closes the stream.
                e.printStackTrace();
                ToastUtil.show(getString(R.string.save_fail_no_sd));
                return;
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
            // On success, returns result code 100 with the key position and the encoded steps.
            // This is the same code that onActivityResult forwards for new macros.
            ToastUtil.show(getString(R.string.save_and_apply_success));
            Intent intent = new Intent();
            intent.putExtra("position", keyId);
            intent.putExtra("list_macro", actions);
            setResult(100, intent);
            finishPage();
        } else {
            ToastUtil.show(getString(R.string.save_fail_no_sd));
        }

    }

    /**
     * 宏事件保存列表
     */
    private List<String> listMacroFiles() {
        // Collects names, not paths, of the files in the macro folder that start with the package
        // name and end with apex.macro.
        List<String> filesName = new ArrayList<String>();
        File f = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR);
        File[] files = f.listFiles();
        // 目录不存在时没有文件
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().startsWith(getPackageName())
                        && files[i].getName().endsWith("apex.macro")) {
                    filesName.add(files[i].getName());
                }
            }
        }
        return filesName;
    }

    /**
     * 解析bytes为hex
     *
     * @param bytes byte[]
     * @return String
     */
    public static String bytesToHex(byte[] bytes) {
        // Masks each byte to 0..255 and pads it to two uppercase hex digits, so {0x01, 0xF4}
        // becomes 01F4, which initData parses as 500.
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 动作的延迟时间
     */
    private void showTimeDialog(int time) {
        // A one-element array, so that the slider listener and the button lambdas all read and
        // change the same value.
        final int[] delayTime = {time};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        // 布局导入
        View view = LayoutInflater.from(this).inflate(R.layout.space_layout_item_make_macro_detail_time_pop, null);
        TextView tvTimeReduce = view.findViewById(R.id.tv_time_reduce);
        TextView tvSelectTime = view.findViewById(R.id.tv_select_time);
        TextView tvTimeAdd = view.findViewById(R.id.tv_time_add);
        SeekBar seekBarTime = view.findViewById(R.id.seek_bar_time);
        TextView tvMaxTime = view.findViewById(R.id.tv_max_time);
        TextView tvOK = view.findViewById(R.id.tv_ok);

        // Progress is set, then the max, then progress again. SeekBar clamps progress to its
        // current max, which starts at 100, so a 1500 ms delay (progress 150) is clamped by the
        // first call and corrected by the second. The listener is attached afterwards, so these
        // calls do not reach it.
        seekBarTime.setProgress(delayTime[0] / 10);
        tvMaxTime.setText(String.valueOf(ApexConfig.maxDelayTime));
        seekBarTime.setMax((ApexConfig.maxDelayTime / 10));
        tvSelectTime.setText(delayTime[0] + "毫秒");
        seekBarTime.setProgress(delayTime[0] / 10);

        //滑动条设置
        seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滑动改变监听
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The slider moves in 10 ms steps, so progress 37 means 370 ms.
                delayTime[0] = (progress * 10);
                tvSelectTime.setText(delayTime[0] + "毫秒");
            }

            //按下滑动监听
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            //抬起滑动监听
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 对话框的通用建立
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view);

        //确定
        tvOK.setOnClickListener((View v) -> onTimeConfirm(delayTime, dialog, v));

        //减少
        tvTimeReduce.setOnClickListener((View v) -> {
            decreaseTime(delayTime, tvSelectTime, seekBarTime, v);
        });

        //增加
        tvTimeAdd.setOnClickListener((View v) -> {
            increaseTime(delayTime, tvSelectTime, seekBarTime, v);
        });
    }

    /**
     * 确定
     *
     * @param delayTime int[]
     * @param dialog    dialog
     * @param v         View
     */
    private void onTimeConfirm(int[] delayTime, Dialog dialog, View v) {
        // 宏动作的延迟时间设置正确
        actions.get(selectedIndex).setDelayTime(delayTime[0]);
        // 宏动作的适配器
        macroAdapter.setData(actions);
        // 对话框关闭
        if (dialog != null) {
            // Only the OK button writes delayTime[0] back to the step, so closing the dialog any
            // other way leaves the delay unchanged.
            dialog.dismiss();
        }
    }

    /**
     * 减少
     *
     * @param delayTime    delayTime
     * @param tvSelectTime tvSelectTime
     * @param seekBarTime  seekBarTime
     */
    private void decreaseTime(int[] delayTime, TextView tvSelectTime, SeekBar seekBarTime, View v) {
        // At 0, a toast is shown and the value stays. Otherwise it drops by 10 ms and the label
        // and slider follow. The slider's listener then writes progress * 10 back, which is the
        // same value.
        if (delayTime[0] == 0) {
            ToastUtil.show(getString(R.string.arrived_min));
        } else {
            delayTime[0] -= 10;
            tvSelectTime.setText(delayTime[0] + "毫秒");
            seekBarTime.setProgress(delayTime[0] / 10);
        }
    }

    /**
     * 增加
     *
     * @param delayTime    delayTime
     * @param tvSelectTime tvSelectTime
     * @param seekBarTime  seekBarTime
     */
    private void increaseTime(int[] delayTime, TextView tvSelectTime, SeekBar seekBarTime, View v) {
        // At ApexConfig.maxDelayTime, a toast is shown and the value stays. Otherwise it grows by
        // 10 ms and the label and slider follow.
        if (delayTime[0] == ApexConfig.maxDelayTime) {
            ToastUtil.show(getString(R.string.arrived_max));
        } else {
            delayTime[0] += 10;
            tvSelectTime.setText(delayTime[0] + "毫秒");
            seekBarTime.setProgress(delayTime[0] / 10);
        }
    }

    /**
     * 活动结束
     *
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the save screen's request (500) with data is handled. Its data is passed back
        // unchanged with result 100 and this page closes. A null data keeps this page open.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && data != null) {
            setResult(100, data);
            finishPage();
        }
    }

    /**
     * 查看更改
     */
    public void checkUnsavedChanges() {
        //处理宏样本，宏样本的长度是动作的长度
        encodeActions();
        // 如果与初始宏行动列表不同
        if (originalActions.size() != actions.size() || !originalActions.containsAll(actions)) {
            // Reached after encodeActions has refreshed the step bytes, which also drops a 21st
            // step. Any change in the step count, or a step not found in the snapshot by
            // SpaceMacroActionBean equality, opens dialog 400. Otherwise the page closes at once.
            showConfirmDialog(400, getString(R.string.warm_prompt), getString(R.string.current_macro_is_changed_desc), getString(R.string.leave), getString(R.string.cancel));
        } else {
            finishPage();
        }
    }

    /**
     * 后按下
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-change check as the toolbar's home button.
        checkUnsavedChanges();
    }

    /**
     * A sticky subscription: on registration, EventBus delivers the last posted event of this type
     * at once, so deviceConnected starts from the latest known state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        handleConnectState(event);
    }

    /**
     * Also sticky, so the latest device report arrives on registration, but onBluetoothData
     * ignores it unless recording is on. Both subscribers run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothDeviceOperateEvent event) {
        onBluetoothData(event.value);
    }

    /**
     * 处理连接状态
     *
     * @param event BluetoothConnectStateEvent
     */
    private void handleConnectState(BluetoothConnectStateEvent event) {
        // Only flips deviceConnected, which onSaveClick checks before any save.
        if (event.isConnected()) {
            setConnected();
        } else {
            setDisconnected();
        }
    }

    /**
     * 设置已连接
     */
    private void setConnected() {
        deviceConnected = true;
    }

    /**
     * 设置已断开连接
     */
    private void setDisconnected() {
        deviceConnected = false;
    }

    /**
     * 蓝牙数据回调
     *
     * @param value byte[]
     */
    public void onBluetoothData(byte[] value) {
        // Reports are ignored when recording is off and while actionCount equals 21.
        if (!recording) {
            return;
        }
        if (actionCount == 21) {
            return;
        }
        // Bytes 4, 5 and 8 of the report carry key bits. The checks below map each set bit to a
        // key number, and those numbers later become bit positions in the saved mask.
        int keysLow = value[4] & 0xff;
        int keysHigh = value[5] & 0xff;
        int extraKeys = value[8] & 0xff;
        byte meta = value[9];
        // 将按键位映射为按键编号
        List<Integer> keys = new ArrayList<>();
        // The order of these checks only sets the order of keys in the list. The mask built from
        // them is the same in any order.
        if ((keysHigh & 0x10) != 0) keys.add(12);
        if ((keysHigh & 0x04) != 0) keys.add(10);
        if ((keysHigh & 0x20) != 0) keys.add(13);
        if ((keysHigh & 0x08) != 0) keys.add(11);
        if ((keysLow & 0x01) != 0) keys.add(0);
        if ((keysLow & 0x08) != 0) keys.add(3);
        if ((keysLow & 0x02) != 0) keys.add(1);
        if ((keysLow & 0x04) != 0) keys.add(2);
        if ((keysHigh & 0x01) != 0) keys.add(8);
        if ((keysLow & 0x80) != 0) keys.add(7);
        if ((keysLow & 0x10) != 0) keys.add(4);
        if ((keysLow & 0x20) != 0) keys.add(5);
        if ((keysLow & 0x40) != 0) keys.add(6);
        if ((keysHigh & 0x02) != 0) keys.add(9);
        if ((keysHigh & 0x80) != 0) keys.add(15);
        if ((keysHigh & 0x40) != 0) keys.add(14);
        if ((extraKeys & 0x10) != 0) keys.add(28);
        if ((extraKeys & 0x08) != 0) keys.add(27);
        if ((extraKeys & 0x01) != 0) keys.add(24);

        // 处理数据
        if (currentKeys.size() != keys.size()
                || !currentKeys.containsAll(keys)) {
            // A new step needs a different key set: a different size, or a key missing from
            // currentKeys. When there is no reference time yet, now becomes the reference, so time
            // is 0 and the report is dropped by the 10 ms rule below. A later report that still
            // differs, at least 10 ms on, adds the step.
            if (lastActionTime == 0) {
                lastActionTime = System.currentTimeMillis();
            }
            long current = System.currentTimeMillis();
            // Gaps under 10 ms add no step and leave the reference time unchanged.
            int time = (int) (current - lastActionTime);
            if (time < 10) {
                return;
            }
            // Long pauses are capped at ApexConfig.maxDelayTime, the same limit the delay dialog
            // uses.
            if (time > ApexConfig.maxDelayTime) {
                time = ApexConfig.maxDelayTime;
            }
            // The reference time, counter and key set are updated before the step is built, so the
            // next report is measured from this change.
            lastActionTime = current;
            actionCount++;
            currentKeys.clear();
            currentKeys.addAll(keys);
            SpaceMacroActionBean action = new SpaceMacroActionBean();
            if (keys.size() == 0) {
                action.setBtnState0((byte) 0b0000_0000);
                action.setBtnState1((byte) 0b0000_0000);
            } else {
                // Each key number becomes one bit, so keys 0 and 4 give 1 | 16 = 0x11, formatted
                // as 0011. ApexCodec.hexToBytes then splits it, with index 1 going to btnState0
                // and index 0 to btnState1, the order initData reads back.
                int btnState = 1 << keys.get(0);
                for (int i = 1; i < keys.size(); i++) {
                    int key = 1 << keys.get(i);
                    btnState = btnState | key;
                }
                // Only the low 16 bits fit the two mask bytes; extra keys (bits 24 to 28) have no
                // place in them and are left out.
                String btn = String.format("%04x", btnState & 0xFFFF);
                byte[] macro = ApexCodec.hexToBytes(btn);
                action.setBtnState0(macro[1]);
                action.setBtnState1(macro[0]);
            }
            //meta
            action.setMeta((byte) 0b0000_0000);
            // -1 marks this step's delay as not known yet. It is filled in when the next change
            // arrives, or set to 0 when recording stops.
            action.setDelayTime(-1);
            action.setListKey(keys);
            actions.add(action);
            // 宏动作
            if (actions.size() > 1) {
                // The gap just measured belongs to the previous step, rounded down to 10 ms, so
                // 237 ms is stored as 230. actionCount - 2 is that step while actionCount equals
                // actions.size().
                actions.get(actionCount - 2).setDelayTime((time / 10) * 10);
            }
            if (actionCount < 22) {
                // The view update is left to the handler's message 0, which refreshes the count,
                // the list and the scroll position.
                Message message = new Message();
                // 消息类型
                message.what = 0;
                // 消息发送
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 返回
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button uses the unsaved-change check, and every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            checkUnsavedChanges();
            return true;
        }
        return true;
    }
}

/*
 * Runs the lighting-effect settings screen. The user picks one of four effect types, its colors,
 * brightness and duration, then previews or applies them as 20-byte packets sent through the
 * "/float/provider" remote provider. On view creation it fills the type and description lists,
 * wires the listeners and sends a handshake. Device replies arrive as EventBus events in
 * onDataReceived, which steps through a short query sequence and hands each status reply to
 * messageHandler, so parseLedStatus can restore the saved state into the fields and views. The
 * per-mode fields (brightness values, RGB arrays, timeValue) are keyed by ledMode and read by
 * sendLedPacket; a matching 4-byte acknowledgement closes the page, and a negative one resends
 * lastPacket.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.DeviceCodes;
import com.tormeren.apex_space.adapter.SpaceSettingLedColorAdapter;
import com.tormeren.apex_space.adapter.SpaceSettingLedTypeAdapter;
import com.tormeren.apex_space.bean.LedTypeBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.view.DeviceSettingLedView;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device.DeviceManager;
import com.tormeren.device.EmulatorChecker;
import com.tormeren.device_manager.R;
import com.tormeren.driver.DriverUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 灯效设置
 */
public class SpaceSettingLedFragment extends FZFragment {
    private ImageView helpIcon;
    /**
     * Collapsible row; expanding it opens the type popup and its state text shows the chosen type
     * name.
     */
    private DeviceSettingLedView typeView;
    /**
     * Single-color row shared by type positions 1 and 3 (ledMode 3 and 0); which array a pick
     * lands in depends on colorTarget.
     */
    private DeviceSettingLedView colorView;
    /**
     * First and second color rows of type position 0; both are covered while random color is on.
     */
    private DeviceSettingLedView colorView1;
    private DeviceSettingLedView colorView2;
    private AutoLinearLayout randomColorLayout; // 随机色彩
    private AutoLinearLayout timeLayout; // 时长
    private AutoLinearLayout lightLayout; // 灯光亮度
    private TextView typeDescText;
    /**
     * Random-color toggle whose background drawable shows its on/off state; parseLedStatus also
     * clicks it programmatically when restoring saved mode 2.
     */
    private ImageView randomSwitch;
    private TextView previewText;
    private TextView applyText;
    /**
     * Progress is offset by 14 from timeValue: progress 0 means 14 and progress 56 means the
     * default 70.
     */
    private SeekBar timeSeekBar;
    /**
     * Its progress is written straight into the brightness field of the current ledMode.
     */
    private SeekBar lightSeekBar;
    private TextView lightValueText;

    // 类型名称
    private String selectedTypeName;
    /**
     * Four names in popup order; positions 0..3 drive showTypeDesc and applyModeState and do not
     * equal ledMode numbers (position 0 maps to ledMode 1 or 2, 1 to 3, 2 to 4, 3 to 0).
     */
    private List<String> typeNames = new ArrayList<>();
    /**
     * Selection state shown by the type popup; updateTypeSelection marks only the chosen position
     * as selected.
     */
    private List<LedTypeBean.LedTypeItem> typeItems;
    /**
     * Created anew each time the type popup opens and null until the first opening, which is why
     * updateTypeSelection checks it.
     */
    private SpaceSettingLedTypeAdapter typeAdapter;
    // 描述
    private List<String> typeDescs = new ArrayList<>();
    // 模式背景图
    private int[] bgResIds = {R.drawable.apex_bg_led_1, R.drawable.apex_bg_led_2, R.drawable.apex_bg_led_3, R.drawable.apex_bg_led_4, R.drawable.apex_bg_led_5, R.drawable.apex_bg_led_6
            , R.drawable.apex_bg_led_7, R.drawable.apex_bg_led_8};
    // 模式色彩背景
    private int[] colorResIds = {R.color.pro_led_1, R.color.pro_led_2, R.color.pro_led_3, R.color.pro_led_4, R.color.pro_led_5, R.color.pro_led_6, R.color.pro_led_7};
    /**
     * Holds the eight bgResIds as a list for the color grid; its size decides which cell opens the
     * custom color page.
     */
    private ArrayList<Integer> colorIcons = new ArrayList<>();

    /**
     * Picks between ledMode 1 (off) and 2 (on) while type position 0 is shown.
     */
    private boolean randomEnabled = false; // 随机开关
    private boolean deviceConnected = false;
    /**
     * Mode number written to LED packet byte 1 and compared with status byte 4. It starts at 1 to
     * match type position 0, which is pre-selected.
     */
    private int ledMode = 1; // 灯效
    /**
     * Routes a picked color: 400 goes to warnRgb, 200 to killRgb, 1 to hideRgb1 and 2 to hideRgb2.
     * It starts at 0, which matches no case, until a color row is expanded.
     */
    private int colorTarget; // 颜色修改编号
    /**
     * Sent to the custom color page as the "color" extra and replaced by the array that page
     * returns, so the next opening starts from the last pick.
     */
    private float[] colorExtra = {0f, 0f, 0f}; // 自定义颜色页返回的色彩参数
    // 灯光颜色
    private int[] warnRgb = {255, 0, 0}; // 关黑警戒RGB，默认是红色
    private int[] killRgb = {255, 0, 0}; // 即时反馈灯效RGB，默认是红色
    private int[] hideRgb1 = {255, 0, 0}; // 按渐变场景变化模式第一组RGB，默认是红色
    private int[] hideRgb2 = {255, 0, 0}; // 按渐变场景变化模式第二组RGB，默认是红色
    // 独立参数
    private int timeValue = 14; // 时间范围
    private int hideBrightness = 100; // 呼吸模式亮度
    private int killBrightness = 100; // 即时反馈灯效亮度
    private int swimBrightness = 100; // 方向感知模式亮度
    private int warnBrightness = 100; // 关黑警戒亮度
    /**
     * Written into byte 18 of each LED packet and then incremented; acknowledgements are matched
     * against the low 8 bits of packetCounter - 1.
     */
    private int packetCounter = 0; // 灯光包序号
    /**
     * True while the handshake and status-query sequence runs; onDataReceived accepts 0xBB 0x2F
     * status replies only while it is set, and sending an LED packet clears it.
     */
    private boolean waitingAck = false;
    private int pendingAction = 0; // 待处理的操作：20=应用，21=预览
    /**
     * Starts at -1 and is incremented on each status reply, then used as the next query command
     * id. The handshake is thus followed by queries 0, 1, 2 and 3, and the fifth reply ends the
     * sequence.
     */
    private int ackCount = -1;
    /**
     * False until the first status reply is parsed; that reply rebuilds the whole screen, and
     * later ones only refresh stored values.
     */
    private boolean stateRestored = false; // 是否已恢复设备状态

    /**
     * Passed to DriverUtils.getDriverName for the "driver" analytics entry.
     */
    private int driverType;
    private byte[] lastPacket = null; // 最后发送的灯光包，用于重发

    /**
     * Bound to the main looper, so parseLedStatus and the closing toasts or dialog touch views on
     * the UI thread. what 0 carries a 20-byte status reply in obj; what 1 means the last LED
     * packet was acknowledged.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // 处理数据
                    byte[] data = (byte[]) msg.obj;
                    parseLedStatus(data);
                    break;

                    case 1: //调节灯效
                        // Preview (21) closes at once with a toast. Apply closes with a toast or
                        // shows the exit dialog, depending on the saved flag.
                        if (pendingAction == 21) {
                            ToastUtil.show(getString(R.string.space_setting_led_preview_success));
                            finishPage();
                        } else {
                            // The exit dialog's cancel button calls ApexConfig.disableApplyDialog,
                            // after which later applies take this toast path instead of the
                            // dialog.
                            if (ApexConfig.applyDialogDisabled) {
                                ToastUtil.show(getString(R.string.space_setting_led_apply_success));
                                finishPage();
                            } else {
                                showExitDialog();
                            }
                        }
                        break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_led;
    }

    public static SpaceSettingLedFragment newInstance() {
        return new SpaceSettingLedFragment();
    }

    /**
     * Order matters here. Views are looked up before bindListeners uses them, and typeItems and
     * typeDescs are filled before bindListeners calls showTypeDesc(0), which would fail on an
     * empty typeDescs. The handshake goes out only after all of that.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        // Both subscribers are sticky, so EventBus delivers the latest stored connection and data
        // events right at registration; deviceConnected can therefore be set before the user
        // presses a button.
        registerEventBus();

        titleView.setText(R.string.space_setting_led_title);

        helpIcon = findView(R.id.iv_help);
        typeView = findView(R.id.sslv_view_layout_type); // 类型
        colorView = findView(R.id.sslv_view_layout_color); // 色彩
        colorView1 = findView(R.id.sslv_view_layout_color_1);
        colorView2 = findView(R.id.sslv_view_layout_color_2);
        randomColorLayout = findView(R.id.al_layout_color_random); // 随机色彩
        timeLayout = findView(R.id.al_layout_time); // 时长
        lightLayout = findView(R.id.al_layout_light); // 灯光亮度
        typeDescText = findView(R.id.type_desc);
        randomSwitch = findView(R.id.iv_switch_random);
        previewText = findView(R.id.tv_preview);
        applyText = findView(R.id.tv_apply);
        timeSeekBar = findView(R.id.sb_seek_bar_time);
        lightSeekBar = findView(R.id.seek_bar_light);
        lightValueText = findView(R.id.tv_value_light);
        // The order of these four adds fixes popup positions 0..3; typeDescs below must follow the
        // same order.
        typeNames.add(activity.getResources().getString(R.string.space_setting_led_name_desc_hide)); // 按渐变场景变化模式
        typeNames.add(activity.getResources().getString(R.string.space_setting_led_name_desc_kill)); // 即时反馈灯效
        typeNames.add(activity.getResources().getString(R.string.space_setting_led_name_desc_swim)); // 方向感知模式
        typeNames.add(activity.getResources().getString(R.string.space_setting_led_name_desc_warn)); // 关黑警戒
        // One item per name is appended to the list LedTypeBean returns, with only position 0
        // selected, matching the initial ledMode 1.
        typeItems = new LedTypeBean().getList();
        for (int i = 0; i < typeNames.size(); i++) {
            LedTypeBean.LedTypeItem temp = new LedTypeBean.LedTypeItem();
            if (i == 0) {
                temp.setSelected(true);
            } else {
                temp.setSelected(false);
            }
            temp.setName(typeNames.get(i));
            typeItems.add(temp);
        }
        // 描述
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_1)); // 按渐变场景变化模式
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_2)); // 即时反馈灯效
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_3)); // 方向感知模式
        typeDescs.add(activity.getResources().getString(R.string.space_setting_led_desc_4)); // 关黑警戒
        // 颜色选择弹窗的背景图
        for (int res : bgResIds) {
            colorIcons.add(res);
        }

        bindListeners();

        // 发送握手包以获取设备状态
        sendHandshake();

        // The handshake send was only posted to delayHandler, so the packet itself leaves after
        // this method returns.
        ApexConfig.loadConfig(activity);
    }

    /**
     * 显示应用成功后的对话框
     */
    private void showExitDialog() {
        // Builds the post-apply dialog from a custom layout. Both buttons dismiss it and close the
        // page; only cancel also turns the dialog off for later applies.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.space_layout_mydialog_gamepad_led, null);
        TextView cancelTv = dialogView.findViewById(R.id.tv_cancel);
        TextView enableTv = dialogView.findViewById(R.id.tv_confirm);
        Dialog dialog = builder.create();
        dialog.show();
        // The content view is replaced on the window after show(), because the dialog's window is
        // set up by then; the button views were found on dialogView beforehand, so their listeners
        // still apply.
        dialog.getWindow().setContentView(dialogView);
        cancelTv.setOnClickListener(v -> onNoMorePrompt(dialog, v));
        enableTv.setOnClickListener(v -> onExitConfirmed(dialog, v));
    }

    /**
     * 取消按钮：不再显示对话框并关闭页面
     */
    private void onNoMorePrompt(Dialog dialog, View v) {
        // Stores the "don't prompt again" choice before closing, so the next apply goes straight
        // to the success toast.
        ApexConfig.disableApplyDialog(activity);
        dialog.dismiss();
        finishPage();
    }

    /**
     * 确认按钮：关闭页面
     */
    private void onExitConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        finishPage();
    }

    /**
     * Besides the four click listeners, this gives each DeviceSettingLedView its type/color
     * variant and popup callbacks, then shows position 0's layout as the starting state.
     */
    private void bindListeners() {
        helpIcon.setOnClickListener(v -> openHelpPage(v));
        randomSwitch.setOnClickListener(v -> toggleRandomColor(v));
        previewText.setOnClickListener(v -> onPreviewClick(v));
        applyText.setOnClickListener(v -> onApplyClick(v));

        typeView.setTypeAndColor(1, 0);
        colorView.setTypeAndColor(0, 1);
        colorView1.setTypeAndColor(0, 2);
        colorView2.setTypeAndColor(0, 3);

        //类型
        typeView.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                // Dismissing the popup that this opens calls resetTypeView, which collapses the
                // row again.
                showTypePopup();
            }

            @Override
            public void onCollapse() {
            }
        });

        colorView.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                // ledMode 0 targets warnRgb and ledMode 3 targets killRgb; other modes leave
                // colorTarget as it was. colorTarget is read only when a cell is clicked or the
                // custom page returns, so setting it just after the popup opens still takes
                // effect.
                showColorPopup(colorView);
                switch (ledMode) {
                    case 0: // 关黑警戒
                        colorTarget = 400;
                        break;
                    case 3: // 即时反馈灯效
                        colorTarget = 200;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCollapse() {

            }
        });

        colorView1.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                // The two gradient rows route their picks into hideRgb1 (target 1) and hideRgb2
                // (target 2).
                colorTarget = 1;
                showColorPopup(colorView1);
            }

            @Override
            public void onCollapse() {

            }
        });

        colorView2.setOperateListener(new DeviceSettingLedView.OperateListener() {
            @Override
            public void onExpand() {
                colorTarget = 2;
                showColorPopup(colorView2);
            }

            @Override
            public void onCollapse() {

            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 16 gives timeValue 30. Only ledMode 3 puts timeValue into the
                // packet; every other mode sends 70.
                timeValue = progress + 14; // 时长最小值为14
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Modes 1 and 2 share hideBrightness. SeekBar calls this only when the progress
                // really changes, including calls to setProgress from applyModeState and
                // parseLedStatus, so those programmatic moves also update the field and label.
                switch (ledMode) {
                    case 0: // 关黑警戒
                        warnBrightness = progress;
                        break;
                    case 1: // 按渐变场景变化模式
                        hideBrightness = progress;
                        break;
                    case 2: // 按渐变场景变化模式
                        hideBrightness = progress;
                        break;
                    case 3: // 即时反馈灯效
                        killBrightness = progress;
                        break;
                    case 4: // 方向感知模式
                        swimBrightness = progress;
                        break;
                }
                // The label always shows the raw progress, whichever mode stored it.
                lightValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 在UI初始化完成后设置默认值
        showTypeDesc(0);
    }

    /**
     * 点击帮助
     */
    private void openHelpPage(View v) {
        String url = "https://help.example/read.php?id=684&hideTop=1";
        // Opens the "/web/main" ARouter route and passes the page address and localized title as
        // the "web_url" and "web_title" string extras.
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", url)
                .withString("web_title", getString(R.string.space_setting_led_help_title))
                .navigation();
    }

    /**
     * 切换随机色彩
     */
    private void toggleRandomColor(View v) {
        // The branch reads the old randomEnabled value, which is flipped only at the end. Turning
        // random on sets ledMode 2 and covers both color rows; turning it off restores ledMode 1
        // and uncovers them.
        if (randomEnabled) {
            ledMode = 1;
            randomSwitch.setBackgroundResource(R.drawable.apex_switch_off);
            colorView1.setCoverView(false);
            colorView2.setCoverView(false);
        } else {
            ledMode = 2;
            randomSwitch.setBackgroundResource(R.drawable.apex_switch_on);
            colorView1.setCoverView(true);
            colorView2.setCoverView(true);
        }
        randomEnabled = !randomEnabled;
    }

    /**
     * 预览按钮点击
     */
    private void onPreviewClick(View v) {
        // pendingAction is set before sending so the acknowledgement handler knows which button
        // started it; 0x21 also becomes packet byte 0. If sendLedPacket's guards stop the send,
        // pendingAction keeps the new value anyway.
        pendingAction = 21;
        sendLedPacket(0x21);
    }

    /**
     * 应用按钮点击
     */
    private void onApplyClick(View v) {
        // 20 also makes sendLedPacket report an analytics event before building the packet.
        pendingAction = 20;
        sendLedPacket(0x20);
    }

    /**
     * 发送握手包
     */
    private void sendHandshake() {
        // Command 0xFF goes out with the shared ApexConfig.packetSequence, which is
        // post-incremented. waitingAck is set after the call but before anything is sent, because
        // sendWithDelay only posts the packet.
        sendSimplePacket(0xFF, ApexConfig.packetSequence++);
        waitingAck = true;
    }

    /**
     * 发送简单协议包
     */
    private void sendSimplePacket(int commandId, int sequenceNum) {
        // Layout: byte 0 is 0x2F, byte 1 the command, bytes 2..17 zero, byte 18 the low 8 bits of
        // the sequence and byte 19 the checksum.
        byte[] packet = new byte[20];
        packet[0] = 0x2F;
        packet[1] = (byte) commandId;
        for (int i = 2; i < 18; i++) {
            packet[i] = 0x00;
        }
        packet[18] = (byte) sequenceNum;
        int checksum = 0;
        for (int i = 0; i < 19; i++) {
            checksum += packet[i] & 0xFF;
        }
        // The checksum is the low 8 bits of the unsigned sum of bytes 0..18. Example: command
        // 0xFF, sequence 3 gives 47 + 255 + 3 = 305, and 305 & 0xFF = 49 (0x31).
        packet[19] = (byte) (checksum & 0xFF);

        sendWithDelay(packet);
    }

    /**
     * 显示颜色选择弹窗
     */
    private void showColorPopup(DeviceSettingLedView targetView) {
        // A new popup, 4-column grid and adapter are built on every opening, anchored under the
        // row that was expanded. The color cells come from colorIcons.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.pop_window_setting_led_list, null);
        AutoUtils.autoSize(popupView);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView list = popupView.findViewById(R.id.rv_game_type);
        list.setHasFixedSize(true);
        list.setLayoutManager(new GridLayoutManager(getHostContext(), 4));
        SpaceSettingLedColorAdapter adapter = new SpaceSettingLedColorAdapter();
        list.setAdapter(adapter);
        adapter.addData(colorIcons);
        // The lambda captures this popup and its target row, so the click handler styles the right
        // row and dismisses the right popup.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> onColorItemClick(targetView, popupWindow, baseQuickAdapter, view, position));

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(targetView, 0, 0);
        // Registered after showing but still fires on the later dismissal, collapsing the target
        // row whether a cell was picked or the user tapped outside.
        popupWindow.setOnDismissListener(() -> resetLedView(targetView));
    }

    /**
     * 颜色点击
     */
    private void onColorItemClick(DeviceSettingLedView targetView, PopupWindow popupWindow,
                                  BaseQuickAdapter adapter, View view, int position) {
        // The last cell opens the custom color page, and request code 0x64 brings the result back
        // into onActivityResult. The other cells map by position to colorResIds. colorIcons has
        // 8 entries and colorResIds has 7, so positions 0..6 line up.
        if (position + 1 == colorIcons.size()) {
            // 自定义颜色
            Intent intent = new Intent(activity, SpaceHomeSettingLedColorActivity.class);
            // colorExtra holds the float array from the previous custom pick; it is {0, 0, 0}
            // until the page first returns one.
            intent.putExtra("color", colorExtra);
            startActivityForResult(intent, 0x64);
        } else {
            // 使用预设
            targetView.setBackgroundResource(colorIcons.get(position));
            // getColor returns ARGB, and the masks drop alpha. Example: 0xFFFF8000 gives r 255, g
            // 128, b 0. A preset sets the row's background resource and the RGB array, while a
            // custom pick in onActivityResult sets the icon background color instead.
            int rgbInt = getResources().getColor(colorResIds[position]);
            int r = (rgbInt & 0xff0000) >> 16;
            int g = (rgbInt & 0xff00) >> 8;
            int b = (rgbInt & 0xff);
            saveColorValue(r, g, b);
        }
        // Dismissing here also triggers the popup's dismiss listener, so the row collapses after
        // either kind of pick.
        popupWindow.dismiss();
    }

    /**
     * 保存颜色值
     */
    private void saveColorValue(int r, int g, int b) {
        // Any colorTarget other than 400, 200, 1 or 2 stores nothing.
        switch (colorTarget) {
            case 400: // 关黑警戒
                warnRgb = new int[]{r, g, b};
                break;
            case 200: // 即时反馈灯效
                killRgb = new int[]{r, g, b};
                break;
            case 1: // 按渐变场景变化模式1
                hideRgb1 = new int[]{r, g, b};
                break;
            case 2: // 按渐变场景变化模式2
                hideRgb2 = new int[]{r, g, b};
                break;
        }
    }

    /**
     * 重置灯光视图
     */
    private static void resetLedView(DeviceSettingLedView view) {
        // Called from the color popup's dismiss listener to return the row to its collapsed look
        // through DeviceSettingLedView's own calls.
        view.resetExpanded();
        view.expandDirection();
    }

    /**
     * 显示类型选择弹窗
     */
    private void showTypePopup() {
        // Same popup layout as the color picker, but as a vertical list of typeItems anchored
        // under typeView.
        View popupView = LayoutInflater.from(activity)
                .inflate(R.layout.pop_window_setting_led_list, null);
        AutoUtils.autoSize(popupView);
        PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rcView = popupView.findViewById(R.id.rv_game_type);
        rcView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The field is replaced each time so updateTypeSelection refreshes the adapter that is
        // currently shown.
        typeAdapter = new SpaceSettingLedTypeAdapter();
        rcView.setAdapter(typeAdapter);
        typeAdapter.addData(typeItems);

        typeAdapter.setOnItemClickListener((baseQuickAdapter, view, position) ->
                onTypeItemClick(popupWindow, baseQuickAdapter, view, position));
        popupWindow.setOnDismissListener(() -> resetTypeView());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(typeView, 0, 0);
    }

    /**
     * 灯效类型点击
     */
    private void onTypeItemClick(PopupWindow createPopupWindow,
                                 BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Order: label, selection marks, visible rows, then mode state. applyModeState comes last
        // because it sets ledMode and moves the seek bars, whose listeners read ledMode.
        selectedTypeName = typeNames.get(position);
        typeView.setStateText(selectedTypeName);

        updateTypeSelection(position);
        showTypeDesc(position);
        applyModeState(position);

        createPopupWindow.dismiss();
    }

    /**
     * 重置类型视图
     */
    private void resetTypeView() {
        typeView.resetExpanded();
        typeView.expandDirection();
    }

    /**
     * 应用模式状态
     */
    private void applyModeState(int position) {
        // Switching type resets timeValue to 70 and moves the time seek bar with it.
        timeValue = 70;
        // setProgress(56) fires the time listener, which computes 56 + 14 = 70 again, unless the
        // bar was already at 56.
        timeSeekBar.setProgress(timeValue - 14);
        // Each case sets ledMode before moving the brightness bar, so the bar's listener writes
        // the restored value back into the same mode's field and updates the label.
        switch (position) {
            case 0: // 按渐变场景变化模式
                ledMode = randomEnabled ? 2 : 1;
                lightSeekBar.setProgress(hideBrightness);
                if (randomEnabled) {
                    colorView1.setCoverView(true);
                    colorView2.setCoverView(true);
                } else {
                    colorView1.setCoverView(false);
                    colorView2.setCoverView(false);
                }
                break;
            case 1: // 即时反馈灯效
                ledMode = 3;
                lightSeekBar.setProgress(killBrightness);
                // colorView is shared by positions 1 and 3, so each single-color mode repaints it
                // from its own array when selected.
                colorView.setImageIconBackgroundColor(Color.rgb(killRgb[0], killRgb[1], killRgb[2]));
                break;
            case 2: // 方向感知模式
                ledMode = 4;
                lightSeekBar.setProgress(swimBrightness);
                break;
            case 3: // 关黑警戒
                ledMode = 0;
                lightSeekBar.setProgress(warnBrightness);
                colorView.setImageIconBackgroundColor(Color.rgb(warnRgb[0], warnRgb[1], warnRgb[2]));
                break;
        }
    }

    /**
     * 更新类型选择状态
     */
    private void updateTypeSelection(int selectedPosition) {
        // Keeps only selectedPosition selected; with a position outside 0..3 every item ends up
        // unselected.
        for (int i = 0; i < typeItems.size(); i++) {
            if (i == selectedPosition) {
                typeItems.get(i).setSelected(true);
            } else {
                typeItems.get(i).setSelected(false);
            }
        }
        // Before the first popup has opened there is no adapter; the marks are still stored in
        // typeItems and show when the popup is built.
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示描述
     */
    private void showTypeDesc(int position) {
        // Only the description text and row visibility change here, with no mode state. Position 0
        // shows the two color rows and the random switch, 1 shows the single color row and the
        // time row, 2 shows only brightness, and 3 shows the single color row. The brightness row
        // stays visible in all four.
        typeDescText.setText(typeDescs.get(position));
        switch (position) {
            case 0:
                colorView.setVisibility(View.GONE);
                colorView1.setVisibility(View.VISIBLE);
                colorView2.setVisibility(View.VISIBLE);
                randomColorLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                colorView.setVisibility(View.VISIBLE);
                colorView1.setVisibility(View.GONE);
                colorView2.setVisibility(View.GONE);
                randomColorLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                lightLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                colorView.setVisibility(View.GONE);
                colorView1.setVisibility(View.GONE);
                colorView2.setVisibility(View.GONE);
                randomColorLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.VISIBLE);
                break;

            case 3:
                colorView.setVisibility(View.VISIBLE);
                colorView1.setVisibility(View.GONE);
                colorView2.setVisibility(View.GONE);
                randomColorLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x64 is the custom color page started in onColorItemClick. 0xC8 reads a "result" extra:
        // 0 closes the page and turns the apply dialog off, 1 only closes it.
        switch (requestCode) {
            case 0x64:
                if (data != null) {
                    // Each channel defaults to -1 when its extra is absent. colorTarget, set when
                    // the row was expanded, picks the row to repaint and the array to store.
                    int color_r = data.getIntExtra("red", -1);
                    int color_g = data.getIntExtra("green", -1);
                    int color_b = data.getIntExtra("blue", -1);
                    colorExtra = data.getFloatArrayExtra("color");
                    switch (colorTarget) {
                        case 400:
                            colorView.setImageIconBackgroundColor(Color.rgb(color_r, color_g, color_b));
                            warnRgb = new int[]{color_r, color_g, color_b};
                            break;
                        case 1:
                            colorView1.setImageIconBackgroundColor(Color.rgb(color_r, color_g, color_b));
                            hideRgb1 = new int[]{color_r, color_g, color_b};
                            break;
                        case 2:
                            colorView2.setImageIconBackgroundColor(Color.rgb(color_r, color_g, color_b));
                            hideRgb2 = new int[]{color_r, color_g, color_b};
                            break;
                        case 200:
                            colorView.setImageIconBackgroundColor(Color.rgb(color_r, color_g, color_b));
                            killRgb = new int[]{color_r, color_g, color_b};
                            break;
                    }
                }
                break;
            case 0xC8:
                if (data != null) {
                    // Any other result value, or a null Intent, leaves the page open.
                    if (data.getIntExtra("result", -1) == 0) {
                        ApexConfig.disableApplyDialog(activity);
                        finishPage();
                    }
                    if (data.getIntExtra("result", -1) == 1) {
                        finishPage();
                    }
                }
                break;
        }
    }

    /**
     * 发送灯光包
     */
    private void sendLedPacket(int commandId) {
        // Three guards can stop the send, each with a toast: no connection, an emulator, or a
        // device type other than 3. pendingAction was already set by the caller.
        if (!deviceConnected) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
            return;
        }

        if (EmulatorChecker.isEmulator()) {
            ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
            return;
        }

        // DeviceCodes.getDeviceType is given the name of the current DeviceManager device; only
        // the value 3 lets the packet through.
        if (DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName()) != 3) {
            ToastUtil.show(getString(R.string.space_setting_device_limit_description));
            return;
        }
        // Analytics are sent only for apply (20). Preview skips straight to building the packet.
        if (pendingAction == 20) {
            String selectedLedName = "";
            switch (ledMode) {
                case 0:
                    selectedLedName = activity.getResources().getString(R.string.space_setting_led_name_style_warn);
                    break;
                case 1:
                    selectedLedName = activity.getResources().getString(R.string.space_setting_led_name_style_swim_self_color);
                    break;
                case 2:
                    selectedLedName = activity.getResources().getString(R.string.space_setting_led_name_style_swim_random_color);
                    break;
                case 3:
                    selectedLedName = activity.getResources().getString(R.string.space_setting_led_name_style_kill);
                    break;
                case 4:
                    selectedLedName = activity.getResources().getString(R.string.space_setting_led_name_style_swim);
                    break;
                default:
                    break;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("factory", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            map.put("driver", DriverUtils.getDriverName(driverType));

            // 获取版本号
            try {
                // If the package info lookup throws, the map simply has no "version" entry and the
                // event is still sent.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                map.put("version", packageInfo.versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 灯效模式
            map.put("led_mode", selectedLedName);

            // RGB颜色
            StringBuilder sb = new StringBuilder();
            // The RGB values are concatenated with no separator. For example, red (255, 0, 0)
            // becomes "25500". The first color is the one the mode sends; only mode 1 appends the
            // second color, so mode 2 reports just the first.
            int[] rgb1 = ledMode == 3 ? killRgb : ledMode == 0 || ledMode == 4 ? warnRgb : hideRgb1;
            for (int c : rgb1) {
                sb.append(c);
            }
            // 如果灯效模式是按渐变场景变化模式(1)，添加第二组颜色
            if (ledMode == 1) {
                for (int i = 0; i < hideRgb2.length; i++) {
                    sb.append(hideRgb2[i]);
                }
            }
            map.put("RGB_Color", sb.toString());
            // Reports the "Apex_Apply_Led" event through MobclickAgent with the device, version,
            // mode name and color string.
            MobclickAgent.onEvent(activity, "Apex_Apply_Led", map);
        }

        // Clearing waitingAck ends any remaining status-query sequence: later 0xBB replies are
        // ignored and no further query is sent.
        waitingAck = false;
        // Speed is 70 in every mode except 3, which sends timeValue (0x46 is 70 in decimal). The
        // second color is zero except in modes 1 and 2, which send hideRgb2. Mode 4 sends warnRgb
        // as its first color.
        switch (ledMode) {
            case 0: // 关黑警戒
                buildLedPacket(commandId, ledMode, 70, warnBrightness, warnRgb, new int[]{0, 0, 0});
                break;
            case 1: // 按渐变场景变化模式
                buildLedPacket(commandId, ledMode, 0x46, hideBrightness, hideRgb1, hideRgb2);
                break;
            case 2: // 按渐变场景变化模式
                buildLedPacket(commandId, ledMode, 0x46, hideBrightness, hideRgb1, hideRgb2);
                break;
            case 3: // 即时反馈灯效
                buildLedPacket(commandId, ledMode, timeValue, killBrightness, killRgb, new int[]{0, 0, 0});
                break;
            case 4: // 方向感知模式
                buildLedPacket(commandId, ledMode, 0x46, swimBrightness, warnRgb, new int[]{0, 0, 0});
                break;
        }
    }

    /**
     * 构建灯光包
     */
    private void buildLedPacket(int commandId, int mode, int speed, int brightness,
                                int[] color1, int[] color2) {
        // Unlike sendSimplePacket there is no fixed header byte. The layout is: byte 0 command, 1
        // mode, 2 speed, 3 brightness, 4 constant 2, 5..7 first RGB, 8..10 second RGB, 11..17
        // zero, 18 the sequence number, 19 the checksum.
        byte[] packet = new byte[20];
        packet[0] = (byte) commandId;
        packet[1] = (byte) mode;
        packet[2] = (byte) speed;
        packet[3] = (byte) brightness;
        packet[4] = 2;
        packet[5] = (byte) color1[0];
        packet[6] = (byte) color1[1];
        packet[7] = (byte) color1[2];
        packet[8] = (byte) color2[0];
        packet[9] = (byte) color2[1];
        packet[10] = (byte) color2[2];
        for (int i = 11; i < 18; i++) {
            packet[i] = 0x00;
        }
        // The cast keeps the low 8 bits, so counter 256 writes 0; onDataReceived masks
        // packetCounter - 1 the same way before comparing. Example: command 0x21, mode 3, speed
        // 70, brightness 100, red, counter 0 sums to 33+3+70+100+2+255 = 463, and the checksum
        // byte is 463 & 0xFF = 207.
        packet[18] = (byte) packetCounter;
        packetCounter++;
        int checksum = 0;
        for (int i = 0; i < 19; i++) {
            checksum += packet[i] & 0xFF;
        }
        packet[19] = (byte) (checksum & 0xFF);
        // Kept so a negative reply can resend the exact same bytes, including byte 18, which still
        // matches packetCounter - 1.
        lastPacket = packet;
        sendWithDelay(packet);
    }

    /**
     * 解析灯光状态
     */
    private void parseLedStatus(byte[] data) {
        // Reply fields as read here: byte 4 mode, 5 time, 6 brightness, 8..10 first RGB, 11..13
        // second RGB. The first reply rebuilds the screen the way a type pick would; later replies
        // only refresh stored values and some color icons.
        if (!stateRestored) {
            // 最后一次应用的情况
            int mode = data[4] & 0xff;
            timeValue = 70;//固定速度为70
            switch (mode) {
                case 0:
                    // Each case sets the label, visible rows, selection and mode state for the
                    // matching popup position, then overwrites that mode's brightness and colors
                    // from the reply.
                    ledMode = mode;
                    typeView.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_warn));
                    showTypeDesc(3);
                    updateTypeSelection(3);
                    // applyModeState shows the old brightness; the bar is set from data[6] after
                    // the switch, once ledMode is this mode.
                    applyModeState(3);
                    warnBrightness = DriverUtils.toUnsignedInt(data[6]);//关黑警戒 亮度
                    warnRgb[0] = DriverUtils.toUnsignedInt(data[8]);
                    warnRgb[1] = DriverUtils.toUnsignedInt(data[9]);
                    warnRgb[2] = DriverUtils.toUnsignedInt(data[10]);
                    colorView.setImageIconBackgroundColor(Color.rgb(warnRgb[0], warnRgb[1], warnRgb[2]));
                    break;
                case 1:
                    ledMode = mode;
                    typeView.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_hide));
                    showTypeDesc(0);
                    updateTypeSelection(0);
                    applyModeState(0);
                    hideBrightness = DriverUtils.toUnsignedInt(data[6]);
                    //第一组RGB颜色
                    hideRgb1[0] = DriverUtils.toUnsignedInt(data[8]);
                    hideRgb1[1] = DriverUtils.toUnsignedInt(data[9]);
                    hideRgb1[2] = DriverUtils.toUnsignedInt(data[10]);
                    colorView1.setImageIconBackgroundColor(Color.rgb(hideRgb1[0], hideRgb1[1], hideRgb1[2]));
                    //第二组RGB颜色
                    hideRgb2[0] = DriverUtils.toUnsignedInt(data[11]);
                    hideRgb2[1] = DriverUtils.toUnsignedInt(data[12]);
                    hideRgb2[2] = DriverUtils.toUnsignedInt(data[13]);
                    colorView2.setImageIconBackgroundColor(Color.rgb(hideRgb2[0], hideRgb2[1], hideRgb2[2]));
                    break;
                case 2:
                    ledMode = mode;
                    typeView.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_hide));
                    showTypeDesc(0);
                    updateTypeSelection(0);
                    applyModeState(0);
                    hideBrightness = DriverUtils.toUnsignedInt(data[6]);
                    //第一组RGB颜色
                    hideRgb1[0] = DriverUtils.toUnsignedInt(data[8]);
                    hideRgb1[1] = DriverUtils.toUnsignedInt(data[9]);
                    hideRgb1[2] = DriverUtils.toUnsignedInt(data[10]);
                    colorView1.setImageIconBackgroundColor(Color.rgb(hideRgb1[0], hideRgb1[1], hideRgb1[2]));
                    //第二组RGB颜色
                    hideRgb2[0] = DriverUtils.toUnsignedInt(data[11]);
                    hideRgb2[1] = DriverUtils.toUnsignedInt(data[12]);
                    hideRgb2[2] = DriverUtils.toUnsignedInt(data[13]);
                    colorView2.setImageIconBackgroundColor(Color.rgb(hideRgb2[0], hideRgb2[1], hideRgb2[2]));
                    // applyModeState(0) has just set ledMode to 1 while random was off; the click
                    // flips randomEnabled, sets ledMode to 2 and covers the color rows. If random
                    // were already on, the click would turn it off instead.
                    randomSwitch.performClick();// 切换为随机色
                    break;
                case 3:
                    ledMode = mode;
                    typeView.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_kill));
                    showTypeDesc(1);
                    updateTypeSelection(1);
                    applyModeState(1);
                    killBrightness = DriverUtils.toUnsignedInt(data[6]);
                    // For mode 3 the reported time replaces the 70 set by applyModeState; the bar
                    // takes time - 14, so 30 becomes progress 16.
                    timeValue = DriverUtils.toUnsignedInt(data[5]);
                    timeSeekBar.setProgress(DriverUtils.toUnsignedInt(data[5]) - 14);
                    killRgb[0] = DriverUtils.toUnsignedInt(data[8]);
                    killRgb[1] = DriverUtils.toUnsignedInt(data[9]);
                    killRgb[2] = DriverUtils.toUnsignedInt(data[10]);
                    colorView.setImageIconBackgroundColor(Color.rgb(killRgb[0], killRgb[1], killRgb[2]));
                    break;
                case 4:
                    ledMode = mode;
                    typeView.setStateText(activity.getResources().getString(R.string.space_setting_led_name_desc_swim));
                    showTypeDesc(2);
                    updateTypeSelection(2);
                    applyModeState(2);
                    swimBrightness = DriverUtils.toUnsignedInt(data[6]);
                    break;
            }
            // Done after the switch so the listener stores into the field of the ledMode that is
            // now set. If the progress already equals this value no callback fires, but the case
            // above has already stored the brightness.
            lightSeekBar.setProgress(DriverUtils.toUnsignedInt(data[6]));
            stateRestored = true;
        } else {
            // Switches on the signed byte; values 0..4 are the same signed or unsigned, so the
            // cases match the first branch's.
            switch (data[4]) {
                case 0:
                    warnBrightness = DriverUtils.toUnsignedInt(data[6]);
                    warnRgb[0] = DriverUtils.toUnsignedInt(data[8]);
                    warnRgb[1] = DriverUtils.toUnsignedInt(data[9]);
                    warnRgb[2] = DriverUtils.toUnsignedInt(data[10]);
                    break;
                case 1:
                    hideBrightness = DriverUtils.toUnsignedInt(data[6]);
                    //第一组RGB颜色
                    hideRgb1[0] = DriverUtils.toUnsignedInt(data[8]);
                    hideRgb1[1] = DriverUtils.toUnsignedInt(data[9]);
                    hideRgb1[2] = DriverUtils.toUnsignedInt(data[10]);
                    //第二组RGB颜色
                    hideRgb2[0] = DriverUtils.toUnsignedInt(data[11]);
                    hideRgb2[1] = DriverUtils.toUnsignedInt(data[12]);
                    hideRgb2[2] = DriverUtils.toUnsignedInt(data[13]);
                    colorView1.setImageIconBackgroundColor(Color.rgb(hideRgb1[0], hideRgb1[1], hideRgb1[2]));
                    colorView2.setImageIconBackgroundColor(Color.rgb(hideRgb2[0], hideRgb2[1], hideRgb2[2]));
                    break;
                case 2:
                    hideBrightness = DriverUtils.toUnsignedInt(data[6]);
                    //第一组RGB颜色
                    hideRgb1[0] = DriverUtils.toUnsignedInt(data[8]);
                    hideRgb1[1] = DriverUtils.toUnsignedInt(data[9]);
                    hideRgb1[2] = DriverUtils.toUnsignedInt(data[10]);
                    //第二组RGB颜色
                    hideRgb2[0] = DriverUtils.toUnsignedInt(data[11]);
                    hideRgb2[1] = DriverUtils.toUnsignedInt(data[12]);
                    hideRgb2[2] = DriverUtils.toUnsignedInt(data[13]);
                    colorView1.setImageIconBackgroundColor(Color.rgb(hideRgb1[0], hideRgb1[1], hideRgb1[2]));
                    colorView2.setImageIconBackgroundColor(Color.rgb(hideRgb2[0], hideRgb2[1], hideRgb2[2]));
                    break;
                case 3:
                    killBrightness = DriverUtils.toUnsignedInt(data[6]);
                    timeValue = DriverUtils.toUnsignedInt(data[5]);
                    timeSeekBar.setProgress(DriverUtils.toUnsignedInt(data[5]) - 14);
                    killRgb[0] = DriverUtils.toUnsignedInt(data[8]);
                    killRgb[1] = DriverUtils.toUnsignedInt(data[9]);
                    killRgb[2] = DriverUtils.toUnsignedInt(data[10]);
                    break;
                case 4:
                    swimBrightness = DriverUtils.toUnsignedInt(data[6]);
                    break;
            }
            // Only the reply for the effect on screen moves the brightness bar (its listener also
            // sets the label and that mode's field); replies for other effects are only stored.
            if ((data[4] & 0xff) == ledMode) {
                lightSeekBar.setProgress(DriverUtils.toUnsignedInt(data[6]));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tells the float provider the "remote_action_end_test_keymapping" action on teardown.
        super.onDestroy();
        ((IRemoteProvider) ARouter.getInstance()
                .build("/float/provider")
                .navigation())
                .sendAction(getHostContext(), "remote_action_end_test_keymapping");
        // Unregistering stops EventBus from delivering connection or data events to this fragment
        // after destruction.
        unregisterEventBus();
    }

    /**
    * 点击返回键关闭页面
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item closes the page, but true is returned for every item, so each one
        // counts as handled.
        if (item.getItemId() == android.R.id.home){
            finishPage();
        }
        return true;
    }

    /**
     * Sticky, so the latest connection event reaches the fragment as soon as it registers, not
     * only on the next change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        handleConnectState(event);
    }

    /**
     * Also sticky, so the last stored data event is passed to onDataReceived at registration; its
     * checks decide whether it is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothDeviceOperateEvent event) {
        onDataReceived(event.value);
    }

    private void handleConnectState(BluetoothConnectStateEvent event) {
        // The checks read deviceConnected before onDeviceConnected sets it, which limits the
        // provider notification to the first connected event after being disconnected.
        if (event.isConnected()) {
            // 连接成功，按是否T模式通知悬浮窗；只在刚连上时通知，因为通知后连接状态会再发一次
            if (!deviceConnected && event.isTMode()) {
                ((IRemoteProvider) ARouter.getInstance()
                        .build("/float/provider")
                        .navigation())
                        .sendAction(getContext(), "remote_action_t_mode_only_gatt_mode");
            } else if (!deviceConnected) {
                ((IRemoteProvider) ARouter.getInstance()
                        .build("/float/provider")
                        .navigation())
                        .sendAction(getContext(), "device_uart_test");
            }
            onDeviceConnected();
        } else {
            onDeviceDisconnected();
        }
    }

    //连接设备
    private void onDeviceConnected() {
        deviceConnected = true;
    }

    //断开设备
    private void onDeviceDisconnected() {
        deviceConnected = false;
    }

    /**
     * 接收数据
     */
    public void onDataReceived(byte[] data) {
        // A status reply is 20 bytes starting 0xBB 0x2F and is accepted only while waitingAck is
        // set. Each one is posted to the main handler and then answered with the next query: the
        // handshake reply moves ackCount from -1 to 0 and sends command 0, then 1, 2 and 3; the
        // fifth reply reaches 4 and ends the sequence.
        if (data.length == 20 && waitingAck
                && (data[0] & 0xFF) == 0xBB
                && (data[1] & 0xFF) == 0x2F) {
            // Sending the same array through messageHandler makes parseLedStatus run on the main
            // looper, where it updates views.
            Message msg = new Message();
            msg.what = 0; // 0代表处理数据
            msg.obj = data;
            messageHandler.sendMessage(msg);
            //继续发包
            ackCount++;
            // The query goes out with the shared ApexConfig.packetSequence, post-incremented as in
            // sendHandshake.
            if (ackCount < 4) {
                sendSimplePacket(ackCount, ApexConfig.packetSequence++);
            } else {
                waitingAck = false;
            }
        }

        // A 4-byte 0xAA 0xCC reply confirms the last LED packet. data[2] must equal the low 8 bits
        // of packetCounter - 1, the sequence number buildLedPacket wrote into byte 18.
        if (data.length == 4 && (data[0] & 0xFF) == 0xAA && (data[1] & 0xFF) == 0xCC && (data[2] & 0xFF) == ((packetCounter - 1) & 0xFF)) {
            // A match ends the operation: messageHandler reads pendingAction to choose the preview
            // or apply ending.
            messageHandler.sendEmptyMessage(1);
        } else if (data.length == 4 && (data[0] & 0xFF) == 0xAA && ((data[1] & 0xFF) == 0xEE || (data[1] & 0xFF) == 0xAA) && (data[2] & 0xFF) == ((packetCounter - 1) & 0xFF)) {
            // 0xAA 0xEE or 0xAA 0xAA with the same sequence resends lastPacket unchanged, so a
            // later reply can still match packetCounter - 1.
            sendWithDelay(lastPacket);
        }
    }

    //发送数据
    private Handler delayHandler = new Handler();

    /**
     * A zero delay still defers the send to a later turn of delayHandler's looper, after the
     * calling method returns; this is what lets sendHandshake set waitingAck after the call.
     */
    private void sendWithDelay(byte[] data) {
        delayHandler.postDelayed(() -> {
            sendBytesViaProvider(data);
        }, 0);
    }

    /**
     * The provider is looked up through ARouter on every send, and each packet goes out under the
     * "byte_array" key with the Bluetooth send-with-callback action.
     */
    private void sendBytesViaProvider(byte[] data) {
        ((IRemoteProvider) ARouter.getInstance()
                .build("/float/provider")
                .navigation())
                .sendByteArray(activity, "remote_action_by_bluetooth_send_byte_array_with_callback", "byte_array", data);
    }

}

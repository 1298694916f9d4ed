/*
 * Edits a gamepad's button mappings and macros: it reads them from the pad when the page opens and
 * writes them back, sending every message as a 20-byte packet through the remote provider. Reading
 * runs inside onBleData while isProgress1 is true. Each reply requests the next packet, first from
 * the mapping block (macroNumber 0) and then the 128-byte image of each macro, filling bindings
 * and macros. Taps on the key views open picker activities, and onActivityResult applies their
 * results to bindings and macros and repaints the key through updateKeyView. Saving turns both
 * lists into JSON for a save page, and importing reads JSON profiles from external storage.
 * Applying calls startSending, and from then on each acknowledgement from the pad makes onBleData
 * send the next packet: config, then macros, then the end command.
 */
package com.tormeren.apex_space.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.DeviceCodes;
import com.tormeren.apex_space.bean.KeyMacroBean;
import com.tormeren.apex_space.bean.KeyMappingBean;
import com.tormeren.apex_space.bean.MacroGroupBean;
import com.tormeren.apex_space.bean.ProfileBean;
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
import com.tormeren.driver.DriverUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All protocol state lives in the fields below and is changed on the main thread: the event
 * subscribers run on ThreadMode.MAIN, and the handler field is created while the activity is built
 * on the main thread.
 */
public class SpaceHomeNoLineSettingActivity extends BaseActivity {
    private String configName = null;
    //isProgress1：读取手柄配置阶段；isProgress2：尚未统计宏数量
    private boolean isProgress1 = true;
    private boolean isProgress2 = true;

    /**
     * Index of the packet requested within the current read block; in the macro stage it also
     * picks which 16-byte slice of macroData a reply fills.
     */
    private int cycleNum = 0;
    /**
     * Starts at 1 and gains one for each macro binding found, so after counting it equals the
     * number of read blocks (the mapping block plus one per macro); the read ends when macroNumber
     * reaches it.
     */
    private int macroCout = 1;
    /**
     * Read block being requested: 0 is the mapping block, and 1 and up are macros in the order of
     * their bindings; replies must carry 0x30 plus this value in byte 1.
     */
    private int macroNumber = 0;
    /**
     * profileBeans and macroGroupBeans are parallel lists filled by loadProfiles: the profile at
     * index i uses the macros of the group at the same index, so the import result looks both up
     * by one position.
     */
    private ArrayList<ProfileBean> profileBeans = new ArrayList<>();
    private ArrayList<MacroGroupBean> macroGroupBeans = new ArrayList<>();
    /**
     * Hex text of each mapping and macro packet received during the read, one per line.
     */
    private StringBuffer res_key_list = new StringBuffer();
    /**
     * Image of the macro being read: 8 packets of 16 bytes, with actions starting at byte 12, the
     * same layout sendMacroConfig builds.
     */
    private byte[] macroData = new byte[128];
    /**
     * Set once the pad accepts a full write or a mode change; when bindings differ from the saved
     * snapshot, it makes the leave dialog offer saving instead of only cancelling.
     */
    private boolean isChange = false;
    /**
     * Serial put in byte 18 of every write packet and post-incremented; an acknowledgement must
     * echo sequence - 1, the serial of the packet just sent, before the next one goes out.
     */
    private int sequence = 0x00;
    /**
     * Number of 16-byte config packets the current write needs; countCmdTemp counts how many of
     * them have been sent.
     */
    private int countCmd = 0;
    private int countCmdTemp = 0;
    /**
     * Write stage flags: isSendCmd10 turns true once all macro packets are out, and isSendCmd11
     * once the 0x33 end packet is sent.
     */
    private boolean isSendCmd10 = false;
    private boolean isSendCmd11 = false;
    /**
     * Number of 0x30 packets a write sends, one per macro plus a final one; startSending
     * recomputes it, and 8 is only the value between writes.
     */
    private int macroTotal = 8;
    /**
     * macroTotalT counts 0x30 packets sent so far; the macro being sent is macros[macroTotalT -
     * 1]. countStruct counts that macro's data packets, 0 to 8.
     */
    private int macroTotalT = 0;
    private int countStruct = 0;
    /**
     * Follows the connection events; every editing action refuses to run while it is false.
     */
    private boolean connectStatu = false;
    private int demo = 0;
    /**
     * Only read to name the driver in the analytics event of onApplyClick.
     */
    private int driverCode;
    /**
     * Taken from the launching intent's "type" extra, -1 when absent; it goes into the 0x32 start
     * packet and the saved JSON, and mode 3 adds confirmation dialogs around a write.
     */
    private int mode;
    private ImageView mIvHelp;
    private TextView mTvInput, mTvSave, mTvApple, mTvConfig;
    private TextView mStart, mSelect, mL, mMenu, mHome, mBack, mUp, mDown, mLeft, mRight;
    private TextView mR, mA, mB, mX, mY, mLb, mRb, mLt, mRt, mM1, mM2, mM3, mM4, mC, mZ;
    //修改成功dialog
    private static final int DIALOG_ID_MODE_COMPLETE = 1100;
    //应用配置信息
    private static final int DIALOG_ID_CONFIG = 900;
    /**
     * Dialog ids route button presses: onDialogResult handles the success-style dialogs, and
     * onChangeConfirm handles the two leave dialogs.
     */
    private static final int DIALOG_ID_LEAVE_SETTING = 800;
    private static final int DIALOG_ID_LEAVE_SETTING_CHANGE = 801;
    private static final int DIALOG_ID_MAPPING_TEST = 1000;
    /**
     * Main-thread handler for work posted from onBleData: 0 repaints every bound key after a read,
     * 1 decodes the pad's config name from mapping packet 0, and 2 marks the data as changed after
     * a write and offers a key test.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //刷新按键显示
                    refreshKeyViews();
                    break;
                case 1:
                    //解析配置名
                    configName = ApexCodec.decodeName((byte[]) msg.obj);
                    mTvConfig.setText(getString(R.string.space_configuration_name) + configName);
                    break;
                case 2:
                    isChange = true;
                    showSuccessDialog(DIALOG_ID_MAPPING_TEST, getString(R.string.warm_prompt), getString(R.string.space_dialog_configuration_success_desc), getString(R.string.cancel), getString(R.string.confirm));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by every key view; onKeyClick takes the key id from the view tag set in setKeyTags.
     */
    View.OnClickListener onClickListener = (View v) -> onKeyClick(v);
    private Handler uiHandler = new Handler();
    /**
     * Key id of the last tapped key view; results for request codes 100 and 500 are applied to
     * this key.
     */
    private int selectKeyCode;

    //显示带取消、确认按钮的提示dialog
    private void showSuccessDialog(int dialogId, String title, String desc, String cancelTxt, String confirmTxt) {
        // The custom layout replaces the window content after show(); cancel reports 0 and confirm
        // reports 1 to onDialogResult, and both then dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView m_vTitle = view.findViewById(R.id.tv_title);
        TextView m_vDesc = view.findViewById(R.id.tv_desc);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        m_vTitle.setText(title);
        m_vDesc.setText(desc);
        cancel.setText(cancelTxt);
        confirm.setText(confirmTxt);
        Dialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        cancel.setOnClickListener((View v) -> {
            onSuccessCancel(dialogId, alertDialog, v);
        });
        confirm.setOnClickListener((View v) -> {
            onSuccessConfirm(dialogId, alertDialog, v);
        });
    }


    private void onSuccessCancel(int dialogId, Dialog dialog, View v) {
        onDialogResult(dialogId, 0);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onSuccessConfirm(int dialogId, Dialog dialog, View v) {
        onDialogResult(dialogId, 1);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Code 1 is the confirm button; cancel (0) on any of these dialogs only closes it, and ids not
     * listed here do nothing.
     */
    private void onDialogResult(int dialogId, int code) {
        if (dialogId == DIALOG_ID_MAPPING_TEST) {
            if (code == 1) {
                // 按键测试
                ARouter.getInstance().build("/device/mapping_test").navigation();
            }
        } else if (dialogId == DIALOG_ID_MODE_COMPLETE) {
            if (code == 1) {
                // RESULT_OK tells the calling page that the mode change went through before this
                // page closes.
                setResult(RESULT_OK);
                finishPage();
            }

        } else if (dialogId == DIALOG_ID_CONFIG) {
            if (code == 1) {
                //开始发送数据
                startSending();
            }

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_key_no_line;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must all be found before setKeyTags and the listeners run, and the event bus
        // is registered before any read request goes out, so the subscribers are in place for the
        // replies.
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.space_setting_key);
        // -1 when the caller passed no mode; it is then sent as-is in the start packet.
        mode = getIntent().getIntExtra("type", -1);
        registerEventBus();
        mIvHelp = findViewById(R.id.iv_help);
        mTvInput = findViewById(R.id.tv_input);
        mTvSave = findViewById(R.id.tv_save);
        mTvApple = findViewById(R.id.tv_apply);
        mTvConfig = findViewById(R.id.config_name);
        mStart = findViewById(R.id.key_START);
        mSelect = findViewById(R.id.key_SELECT);
        mL = findViewById(R.id.key_L);
        mUp = findViewById(R.id.key_UP);
        mLeft = findViewById(R.id.key_LEFT);
        mDown = findViewById(R.id.key_DOWN);
        mRight = findViewById(R.id.key_RIGHT);
        mC = findViewById(R.id.key_C);
        mZ = findViewById(R.id.key_Z);
        mY = findViewById(R.id.key_Y);
        mB = findViewById(R.id.key_B);
        mA = findViewById(R.id.key_A);
        mX = findViewById(R.id.key_X);
        mR = findViewById(R.id.key_R);
        mMenu = findViewById(R.id.key_MENU);
        mHome = findViewById(R.id.key_HOME);
        mBack = findViewById(R.id.key_BACK);
        mRb = findViewById(R.id.key_RB);
        mRt = findViewById(R.id.key_RT);
        mM3 = findViewById(R.id.key_M3);
        mM1 = findViewById(R.id.key_M1);
        mLb = findViewById(R.id.key_LB);
        mLt = findViewById(R.id.key_LT);
        mM4 = findViewById(R.id.key_M4);
        mM2 = findViewById(R.id.key_M2);
        setKeyTags();
        setKeyClickListeners();
        bindClickListeners();
        // Assets are copied before loading so the copied profile shows up in the list built next.
        copyAssetsToStorage();
        loadProfiles();
        ApexConfig.loadGuideState(this);
        // When the guide has been shown before, the defaults are built and the read starts now;
        // otherwise the guide runs first and its result 2000 starts the read in onActivityResult.
        if (ApexConfig.guideShown == true) {
            initDefaultBindings();
        } else {
            // Gives a write a name even before any read has reported one from the pad.
            configName = getString(R.string.my_setting);
            startActivityForResult(new Intent(this, SpaceHomeMyDialogKeyGuideActivity.class), 2000);
        }

    }


    private void refreshKeyViews() {
        // Macro bindings (targetId -1) are painted red with the key's own name, and mappings blue
        // with the target's name; keys without a binding are left as they were.
        for (int i = 0; i < bindings.size(); i++) {
            if (bindings.get(i).getTargetId() == -1) {
                updateKeyView(bindings.get(i).getKeyId(), bindings.get(i).getKeyId(), UPDATE_MACRO);
            } else {
                updateKeyView(bindings.get(i).getKeyId(), bindings.get(i).getTargetId(), UPDATE_MAPPING);
            }
        }
    }

    private void copyAssetsToStorage() {
        String[] list = null;
        // Each asset under apex_config whose name ends in apex is read line by line and joined
        // without line breaks, so the stored file holds its text on one line.
        try {
            list = getAssets().list("apex_config");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.length; i++) {
            if (!list[i].endsWith("apex")) {
                continue;
            }
            try {
                InputStream inputStream = getAssets().open("apex_config/" + list[i]);
                if (inputStream == null) {
                    continue;
                }
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String data = null;
                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufReader.readLine()) != null) {
                    stringBuffer.append(data);
                }
                inputStream.close();
                // Every matching asset goes to the same file. It is written only while the file is
                // absent, so a later start adds no copy and keeps a config saved under that name.
                File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + getPackageName() + ".微信跳一跳.apex");
                if (file.exists()) {
                    continue;
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                PrintStream ps = null;

                try {
                    // Opened in append mode, but only an absent file reaches this point, so the
                    // write starts a new file.
                    ps = new PrintStream(new FileOutputStream(file, true));
                    ps.println(stringBuffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadProfiles() {
        // Rebuilds both lists from scratch on each call, so the import page always sees the files
        // as they are now.
        profileBeans.clear();
        macroGroupBeans.clear();
        // Index 0 is an empty default profile paired with an empty macro group, which keeps
        // profile and macro group indices aligned.
        ProfileBean profileBean = new ProfileBean();
        profileBean.setTitle(getString(R.string.default_setting));
        profileBean.setMappings(new ArrayList<KeyMappingBean>());
        profileBeans.add(profileBean);
        MacroGroupBean macroGroupBean = new MacroGroupBean();
        macroGroupBean.setMacros(new ArrayList<KeyMacroBean>());
        macroGroupBeans.add(macroGroupBean);
        File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR);
        File[] list = file.listFiles();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isFile()) {
                continue;
            }
            // Only files whose names start with the package name and end in apex are read; other
            // files in the folder are ignored.
            if (list[i].getName().startsWith(getPackageName()) && list[i].getName().endsWith("apex")) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(list[i]);
                    InputStreamReader inputReader = new InputStreamReader(inputStream);
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String data = null;
                    StringBuffer stringBuffer = new StringBuffer();
                    while ((data = bufReader.readLine()) != null) {
                        stringBuffer.append(data);
                    }
                    inputStream.close();
                    try {
                        // Expected shape: an object with mode, title, description and a data array
                        // whose entries have a type ("mapping" or anything else for a macro) and a
                        // data object. A file that fails to parse is skipped whole, because its
                        // profile and macro group are only added after every entry has been read.
                        JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                        ProfileBean profile = new ProfileBean();
                        profile.setMode(jsonObject.getInt("mode"));
                        profile.setTitle(jsonObject.getString("title"));
                        profile.setDescription(jsonObject.getString("description"));
                        ArrayList<KeyMappingBean> mappings = new ArrayList<KeyMappingBean>();
                        ArrayList<KeyMacroBean> macros = new ArrayList<KeyMacroBean>();
                        // data is fetched as a string and parsed again, which accepts a nested
                        // array, as onSaveClick writes it, as well as an array stored as JSON
                        // text.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            if (jsonObject1.getString("type").equals("mapping")) {
                                JSONObject mappingObject = new JSONObject(jsonObject1.getString("data"));
                                KeyMappingBean mapping = new KeyMappingBean();
                                mapping.setKeyId(mappingObject.getInt("keyid"));
                                mapping.setTargetId(mappingObject.getInt("targetid"));
                                mapping.setType(mappingObject.getInt("type"));
                                mapping.setMeta(mappingObject.getInt("meta"));
                                // The mapping's name is the target's key name, which is what
                                // updateKeyView shows for it.
                                mapping.setName(ApexConfig.getKeyName(mappingObject.getInt("targetid")));
                                mappings.add(mapping);
                            } else {
                                JSONObject macroObject = new JSONObject(jsonObject1.getString("data"));
                                KeyMacroBean macro = new KeyMacroBean();
                                ArrayList<SpaceMacroActionBean> actions = new ArrayList<SpaceMacroActionBean>();
                                JSONArray configArray = new JSONArray(macroObject.getString("config"));
                                for (int k = 0; k < configArray.length(); k++) {
                                    JSONObject actionObject = configArray.getJSONObject(k);
                                    SpaceMacroActionBean action = new SpaceMacroActionBean();
                                    // Masking with 0xff and casting back to byte restores the
                                    // stored byte whether the JSON holds it signed, as onSaveClick
                                    // writes Byte values, or unsigned: -16 and 240 both become the
                                    // byte -16.
                                    action.setStep0((byte) (actionObject.getInt("step_0") & 0xff));
                                    action.setStep1((byte) (actionObject.getInt("step_1") & 0xff));
                                    action.setBtnState0((byte) (actionObject.getInt("btn_state_0") & 0xff));
                                    action.setBtnState1((byte) (actionObject.getInt("btn_state_1") & 0xff));
                                    action.setMeta((byte) (actionObject.getInt("meta") & 0xff));
                                    actions.add(action);
                                }
                                macro.setKeyId(macroObject.getInt("keyid"));
                                macro.setActions(actions);
                                macros.add(macro);
                                // Each macro also gets a binding with targetId -1 whose type is
                                // that macro's index in this profile's macro list; the second
                                // macro entry, for example, gets type 1.
                                KeyMappingBean mapping = new KeyMappingBean();
                                mapping.setKeyId(macroObject.getInt("keyid"));
                                mapping.setTargetId(-1);
                                mapping.setType(macros.size() - 1);
                                mapping.setMeta(0);
                                mapping.setName(ApexConfig.getKeyName(macroObject.getInt("keyid")));
                                mappings.add(mapping);

                            }
                        }
                        profile.setMappings(mappings);
                        profileBeans.add(profile);
                        MacroGroupBean macroGroup = new MacroGroupBean();
                        macroGroup.setMacros(macros);
                        macroGroupBeans.add(macroGroup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initDefaultBindings() {
        // defaultBindings maps each key in ApexConfig.keyIds to itself with its name;
        // resetBindings uses it to repaint keys as unmapped.
        for (int i = 0; i < ApexConfig.keyIds.length; i++) {
            KeyMappingBean mapping = new KeyMappingBean();
            mapping.setKeyId(ApexConfig.keyIds[i]);
            mapping.setTargetId(ApexConfig.keyIds[i]);
            mapping.setName(ApexConfig.keyNames[i]);
            defaultBindings.add(mapping);

        }
        // Starts the read: macroNumber and cycleNum are still 0, so the pad is asked for packet 0
        // of the mapping block, and its reply continues in onBleData. The read uses
        // ApexConfig.serial, not the write counter sequence.
        sendReadCmd(macroNumber, cycleNum, ApexConfig.serial++);
    }

    //请求读取手柄配置：宏序号、包序号、流水号
    private void sendReadCmd(int macroIndex, int packetIndex, int serial) {
        // Read request layout: byte 0 is 0x3F, byte 1 the block, byte 2 the packet, byte 18 the
        // serial and byte 19 the checksum. Block 0, packet 0 and serial 5 give a checksum of 0x3F
        // + 5 = 0x44.
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0x3F;
        buffer[1] = (byte) macroIndex;
        buffer[2] = (byte) packetIndex;
        buffer[3] = (byte) 0x00;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x00;
        buffer[8] = (byte) 0x00;
        buffer[9] = (byte) 0x00;
        buffer[10] = (byte) 0x00;
        buffer[11] = (byte) 0x00;
        buffer[12] = (byte) 0x00;
        buffer[13] = (byte) 0x00;
        buffer[14] = (byte) 0x00;
        buffer[15] = (byte) 0x00;
        buffer[16] = (byte) 0x00;
        buffer[17] = (byte) 0x00;
        buffer[18] = (byte) serial;
        buffer[19] = (byte) 0x00;
        // Byte 19 holds the low 8 bits of the sum of bytes 0 to 18; += on a byte narrows the
        // result back to 8 bits at each step, so the sum wraps around.
        for (int i = 0; i < buffer.length - 1; ++i) {
            buffer[buffer.length - 1] += buffer[i];
        }
        buffer[buffer.length - 1] &= 0xff;
        sendRaw(buffer);
    }


    private void bindClickListeners() {
        //help
        mIvHelp.setOnClickListener((View view) -> onHelpClick(view));
        mTvInput.setOnClickListener((View view) -> onInputClick(view));
        mTvSave.setOnClickListener((View view) -> onSaveClick(view));
        mTvApple.setOnClickListener((View view) -> onApplyClick(view));
    }

    /**
     * Opens the help page through the in-app web route with a localized title; unlike the other
     * actions it needs no connection.
     */
    private void onHelpClick(View view) {//帮助
        ARouter.getInstance().build("/web/main").withString("web_url", "https://docs.example/read.php?id=684&hideTop=1").withString("web_title", getString(R.string.space_setting_led_help_title))
                .navigation();
    }

    private void onInputClick(View view) {//导入配置
        // The same three checks guard every editing action: a connected pad, not running on an
        // emulator, and a connected device whose type code from DeviceCodes is 3.
        if (!connectStatu) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
            return;
        }
        if (EmulatorChecker.isEmulator()) {
            ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
            return;
        }
        int deviceCode = DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName());
        if (deviceCode != 3) {
            ToastUtil.show(getString(R.string.space_setting_device_limit_description));
            return;
        }
        // Profiles are reloaded so the titles passed to the import page match profileBeans when
        // its result comes back. The result is matched by title, so if several titles are the
        // same, the last match wins.
        loadProfiles();
        Intent intent = new Intent(this, SpaceSettingKeyListImportActivity.class);
        String[] names = new String[profileBeans.size()];
        for (int i = 0; i < profileBeans.size(); i++) {
            names[i] = profileBeans.get(i).getTitle();
        }
        intent.putExtra("list_string", names);
        startActivityForResult(intent, 300);
    }

    private void onSaveClick(View view) {//保存配置
        if (!connectStatu) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
            return;
        }
        if (EmulatorChecker.isEmulator()) {
            ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
            return;
        }
        int deviceCode = DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName());
        if (deviceCode != 3) {
            ToastUtil.show(getString(R.string.space_setting_device_limit_description));
            return;
        }
        // With no bindings there is nothing to store, so a notice is shown instead of opening the
        // save page.
        if (bindings.size() == 0) {
            showNoChangeDialog(getString(R.string.warm_prompt), getString(R.string.no_setting_desc), getString(R.string.confirm));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Each binding becomes an entry in the shape loadProfiles reads: a mapping carries
            // keyid, targetid, type and meta, while a macro binding carries the actions of every
            // macro entry for the same key, joined in list order.
            for (int i = 0; i < bindings.size(); i++) {
                if (bindings.get(i).getTargetId() != -1) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("keyid", bindings.get(i).getKeyId());
                    jsonObject1.put("targetid", bindings.get(i).getTargetId());
                    jsonObject1.put("type", bindings.get(i).getType());
                    jsonObject1.put("meta", bindings.get(i).getMeta());
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("type", "mapping");
                    jsonObjectData.put("data", jsonObject1);
                    jsonArray.put(jsonObjectData);
                } else {
                    ArrayList<SpaceMacroActionBean> macroBeans = new ArrayList<>();
                    for (int j = 0; j < macros.size(); j++) {
                        if (macros.get(j).getKeyId() == bindings.get(i).getKeyId()) {
                            macroBeans.addAll(macros.get(j).getActions());
                        }
                    }
                    JSONArray jsonArray1 = new JSONArray();
                    for (int j = 0; j < macroBeans.size(); j++) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("step_0", macroBeans.get(j).getStep0());
                        jsonObject1.put("step_1", macroBeans.get(j).getStep1());
                        jsonObject1.put("btn_state_0", macroBeans.get(j).getBtnState0());
                        jsonObject1.put("btn_state_1", macroBeans.get(j).getBtnState1());
                        jsonObject1.put("meta", macroBeans.get(j).getMeta());
                        jsonArray1.put(jsonObject1);
                    }
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("keyid", bindings.get(i).getKeyId());
                    jsonObject2.put("title", "");
                    jsonObject2.put("config", jsonArray1);
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("type", "macro");
                    jsonObjectData.put("data", jsonObject2);
                    jsonArray.put(jsonObjectData);
                }
            }
            // mode, title, description and data are the top-level fields loadProfiles needs; title
            // stays blank here, and the display name goes to the save page as its own extra.
            jsonObject.put("mode", mode);
            jsonObject.put("title", "");
            jsonObject.put("description", "");
            jsonObject.put("data", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, SpaceSettingSaveActivity.class);
        // A pad that holds no config reports no name; the save page then offers the default name.
        intent.putExtra("title", configName == null ? getString(R.string.default_setting) : configName);
        intent.putExtra("config", jsonObject.toString());
        // The save page reports back as request 200; result 1 saves and applies, and result 2 only
        // renames.
        startActivityForResult(intent, 200);

    }

    private void onApplyClick(View view) { //应用配置信息

        if (!connectStatu) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
            return;
        }
        if (EmulatorChecker.isEmulator()) {
            ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
            return;
        }
        int deviceCode = DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName());
        if (deviceCode != 3) {
            ToastUtil.show(getString(R.string.space_setting_device_limit_description));
            return;
        }
        // Analytics event with the maker, model, driver name, app version and a mode label; if the
        // package info lookup fails, only the version is left out.
        HashMap<String, String> defaultEvent = new HashMap<>();
        defaultEvent.put("factory", Build.MANUFACTURER);
        defaultEvent.put("model", Build.MODEL);
        defaultEvent.put("driver", DriverUtils.getDriverName(driverCode));
        String versionName = null;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            defaultEvent.put("version", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mode == 3) {
            defaultEvent.put("mode", getString(R.string.no_line_style));
        } else {
            defaultEvent.put("mode", getString(R.string.bluetooth_style));
        }
        MobclickAgent.onEvent(this, "Apex_Apply_Led", defaultEvent);
        // Mode 3 asks first, and the dialog's confirm button starts the write through
        // onDialogResult; any other mode writes at once.
        if (mode == 3) {
            showSuccessDialog(DIALOG_ID_CONFIG, getString(R.string.warm_prompt), getString(R.string.no_line_setting_desc), getString(R.string.cancel), getString(R.string.change));
        } else {
            startSending();
        }
    }

    //显示无变化时的提示
    private void showNoChangeDialog(String title, String content, String buttonText) {
        // Single-button notice; its button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_key_no_change, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_desc = view.findViewById(R.id.tv_desc);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        tv_title.setText(title);
        tv_desc.setText(content);
        confirm.setText(buttonText);
        Dialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        confirm.setOnClickListener((View v) -> {
            dissmiss(alertDialog, v);
        });
    }

    private static void dissmiss(Dialog alertDialog, View v) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    //动画效果跳转对应设置页面
    private void onKeyClick(View v) {
        // Same guards as the toolbar actions, so no picker opens while disconnected.
        if (!connectStatu) {
            ToastUtil.show(getString(R.string.you_disconnect_macro));
            return;
        }
        if (EmulatorChecker.isEmulator()) {
            ToastUtil.show(getString(R.string.space_setting_warning_x86_connect));
            return;
        }
        int deviceCode = DeviceCodes.getDeviceType(DeviceManager.getInstance().getDeviceName());
        if (deviceCode != 3) {
            ToastUtil.show(getString(R.string.space_setting_device_limit_description));
            return;
        }
        Intent intent = new Intent(this, SpaceHomeNoLineSettingSelectPopActivity.class);
        // The view tag is the key id set in setKeyTags; the picker answers as request 100.
        intent.putExtra("key_id", (Integer) v.getTag());
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Reads back the extra just stored, which gives the tapped key's id for use when the
        // picker's result arrives.
        selectKeyCode = intent.getIntExtra("key_id", -1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 100) {
            if (requestCode != 200) {
                if (requestCode != 300) {
                    if (requestCode != 500) {
                        if (requestCode != 2000) {
                            return;
                        }
                    } else {
                        // Any earlier binding and macro for the key are dropped, then the new
                        // macro is added at the end and its binding's type is set to its index in
                        // macros; startSending renumbers these types before a write.
                        if (data != null) {
                            for (int i = 0; i < bindings.size(); i++) {
                                if (bindings.get(i).getKeyId() == selectKeyCode) {
                                    bindings.remove(i);
                                }
                            }
                            for (int i = 0; i < macros.size(); i++) {
                                if (macros.get(i).getKeyId() == selectKeyCode) {
                                    macros.remove(i);
                                }
                            }
                            KeyMacroBean macro = new KeyMacroBean();
                            macro.setKeyId(selectKeyCode);
                            // The editor returns the macro's actions as a serializable list under
                            // list_macro.
                            macro.setActions((ArrayList<SpaceMacroActionBean>) data.getSerializableExtra("list_macro"));
                            macros.add(macro);

                            KeyMappingBean mapping = new KeyMappingBean();
                            mapping.setKeyId(selectKeyCode);
                            mapping.setTargetId(-1);
                            mapping.setType(macros.size() - 1);
                            mapping.setMeta(0);
                            // The name stays empty because updateKeyView takes the label from
                            // ApexConfig, not from the binding.
                            mapping.setName("");
                            bindings.add(mapping);

                            updateKeyView(selectKeyCode, selectKeyCode, UPDATE_MACRO);
                        }
                        return;
                    }
                } else if (data != null) {
                    // Import result: the chosen title is looked up in profileBeans, which
                    // onInputClick reloaded just before opening the page.
                    String titile = data.getStringExtra("title");
                    for (int i = 0; i < profileBeans.size(); i++) {
                        if (profileBeans.get(i).getTitle().equals(titile)) {
                            configName = titile;
                            mTvConfig.setText("配置名称：" + configName);
                            // The old lists are cleared and replaced by the profile's lists.
                            // resetBindings then paints every key as default before the profile's
                            // bindings are painted over it, so keys missing from the profile show
                            // as unmapped.
                            bindings.clear();
                            bindings = profileBeans.get(i).getMappings();
                            macros.clear();
                            macros = macroGroupBeans.get(i).getMacros();
                            resetBindings();
                            for (int j = 0; j < profileBeans.get(i).getMappings().size(); j++) {
                                if (profileBeans.get(i).getMappings().get(j).getTargetId() == -1) {
                                    updateKeyView(profileBeans.get(i).getMappings().get(j).getKeyId(), profileBeans.get(i).getMappings().get(j).getKeyId(), UPDATE_MACRO);
                                } else {
                                    updateKeyView(profileBeans.get(i).getMappings().get(j).getKeyId(), profileBeans.get(i).getMappings().get(j).getTargetId(), UPDATE_MAPPING);
                                }
                            }
                        }
                    }
                }
                // Reached for requests 300 and 2000. Result 2000 comes from the guide: it is
                // recorded as shown, the defaults are built and the read starts, and M1's click
                // handler runs, which opens M1's picker if the guards pass.
                if (resultCode == 2000) {
                    ApexConfig.setGuideShown(this);
                    initDefaultBindings();
                    mM1.performClick();
                }
            } else {
                // Only a real save (result data present) takes the snapshot for onBackPressed.
                if (data != null) {
                    savedBindings.clear();
                    savedBindings.addAll(bindings);
                }
                // Result 1 takes the returned name, shows it and starts the write, behind a
                // confirmation dialog in mode 3; result 2 only takes the new name.
                if (resultCode == 1) {
                    configName = data.getStringExtra("config_name");
                    mTvConfig.setText(getString(R.string.space_configuration_name) + configName);
                    if (mode == 3) {
                        showSuccessDialog(DIALOG_ID_CONFIG, getString(R.string.warm_prompt), getString(R.string.change_style_to_no_line_desc), getString(R.string.cancel), getString(R.string.change));
                    } else {
                        startSending();
                    }
                }
                if (resultCode == 2) {
                    configName = data.getStringExtra("config_name");
                    mTvConfig.setText(getString(R.string.space_configuration_name) + configName);
                }
            }
        } else {
            // Picker results: 100 maps the key to another key, 101 asks to record a macro for it,
            // and 102 returns it to its default.
            switch (resultCode) {
                case 100:
                    if (data == null) {
                        break;
                    }
                    // position is the id of the target key the user chose, or -1 if the extra is
                    // missing.
                    int position = data.getIntExtra("position", -1);
                    for (int i = 0; i < bindings.size(); i++) {
                        if (bindings.get(i).getKeyId() == selectKeyCode) {
                            bindings.remove(i);
                        }
                    }
                    for (int i = 0; i < macros.size(); i++) {
                        if (macros.get(i).getKeyId() == selectKeyCode) {
                            macros.remove(i);
                        }
                    }
                    // Picking the key itself means no remapping: the old entries are removed and
                    // the key is painted as default, with no binding kept.
                    if (selectKeyCode == position) {
                        updateKeyView(selectKeyCode, position, UPDATE_DEFAULT);
                    } else {
                        KeyMappingBean bean = new KeyMappingBean();
                        bean.setKeyId(selectKeyCode);
                        bean.setTargetId(position);
                        // Type -1 marks a plain mapping; only macro bindings use type as a macro
                        // index.
                        bean.setType(-1);
                        bean.setMeta(0);
                        bean.setName(ApexConfig.getKeyName(position));
                        bindings.add(bean);
                        updateKeyView(selectKeyCode, position, UPDATE_MAPPING);
                    }
                    break;
                case 101:
                    // A new macro is only offered while fewer than seven exist; the editor's
                    // result comes back as request 500.
                    if (macros.size() < 7) {
                        Intent i = new Intent(this, SpaceHomeSettingMakeMacroListActivity.class);
                        i.putExtra("key_id", selectKeyCode);
                        startActivityForResult(i, 500);
                    } else {
                        ToastUtil.show(getString(R.string.marco_is_too_much_dsc));
                    }
                    break;
                case 102:
                    for (int i = 0; i < bindings.size(); i++) {
                        if (bindings.get(i).getKeyId() == selectKeyCode) {
                            bindings.remove(i);
                        }
                    }
                    for (int i = 0; i < macros.size(); i++) {
                        if (macros.get(i).getKeyId() == selectKeyCode) {
                            macros.remove(i);
                        }
                    }
                    updateKeyView(selectKeyCode, selectKeyCode, UPDATE_DEFAULT);
                    break;
                default:
                    break;
            }
        }
    }

    private ArrayList<KeyMappingBean> savedBindings = new ArrayList<>();//记录旧的bilngings信息，然后跟新的bindings比对判断是否改变
    /**
     * Identity mapping for each key, built by initDefaultBindings and only used to repaint keys as
     * unmapped.
     */
    private ArrayList<KeyMappingBean> defaultBindings = new ArrayList<>();
    /**
     * Current bindings in the order they are sent; macro bindings have targetId -1, and
     * startSending sets their type to their macro's index.
     */
    private ArrayList<KeyMappingBean> bindings = new ArrayList<>();
    /**
     * Macros in the order of their bindings: a read gives each macro to the next macro binding's
     * key, and a write sends them in this list order.
     */
    private ArrayList<KeyMacroBean> macros = new ArrayList<>();

    //重置按键为默认value
    private void resetBindings() {
        // Repaints each default key with its own name and the default background; bindings and
        // macros are not changed.
        for (int i = 0; i < defaultBindings.size(); i++) {
            updateKeyView(defaultBindings.get(i).getKeyId(), defaultBindings.get(i).getKeyId(), UPDATE_DEFAULT);
        }
    }


    /**
     * Background styles for updateKeyView: unmapped, mapped to another key, and macro.
     */
    private static final int UPDATE_DEFAULT = 0;
    private static final int UPDATE_MAPPING = 1;
    private static final int UPDATE_MACRO = 2;

    /**
     * The label is always the name of target: callers pass the key itself for default and macro,
     * and the mapped key for a mapping. An unknown type leaves resid at 0, which clears the
     * background.
     */
    private void updateKeyView(int keyCode, int target, int type) {
        String value = ApexConfig.getKeyName(target);
        int resid = 0;
        switch (type) {
            case UPDATE_DEFAULT:
                resid = R.drawable.apex_bg_theme_5_stroke_gray;
                break;
            case UPDATE_MAPPING:
                resid = R.drawable.apex_bg_blue_5_stroke_gray;
                break;
            case UPDATE_MACRO:
                resid = R.drawable.apex_bg_red_5_stroke_gray;
                break;
            default:
        }
        // Cases follow the ids from setKeyTags; ids with no case, such as 22, 23, 25 and 26,
        // change no view.
        switch (keyCode) {
            case 0: //UP
                mUp.setText(value);
                mUp.setBackgroundResource(resid);
                break;
            case 1: //RIGHT
                mRight.setText(value);
                mRight.setBackgroundResource(resid);
                break;
            case 2: //DOWN
                mDown.setText(value);
                mDown.setBackgroundResource(resid);
                break;
            case 3: //LEFT
                mLeft.setText(value);
                mLeft.setBackgroundResource(resid);
                break;
            case 4: //A
                mA.setText(value);
                mA.setBackgroundResource(resid);
                break;
            case 5: //B
                mB.setText(value);
                mB.setBackgroundResource(resid);
                break;
            case 6: //SELECT
                mSelect.setText(value);
                mSelect.setBackgroundResource(resid);
                break;
            case 7: //X
                mX.setText(value);
                mX.setBackgroundResource(resid);
                break;
            case 8: //Y
                mY.setText(value);
                mY.setBackgroundResource(resid);
                break;
            case 9: //START
                mStart.setText(value);
                mStart.setBackgroundResource(resid);
                break;
            case 10: //LB
                mLb.setText(value);
                mLb.setBackgroundResource(resid);
                break;
            case 11: //RB
                mRb.setText(value);
                mRb.setBackgroundResource(resid);
                break;
            case 12: //LT
                mLt.setText(value);
                mLt.setBackgroundResource(resid);
                break;
            case 13: //RT
                mRt.setText(value);
                mRt.setBackgroundResource(resid);
                break;
            case 14: //L
                mL.setText(value);
                mL.setBackgroundResource(resid);
                break;
            case 15: //R
                mR.setText(value);
                mR.setBackgroundResource(resid);
                break;
            case 16: //C
                mC.setText(value);
                mC.setBackgroundResource(resid);
                break;
            case 17: //Z
                mZ.setText(value);
                mZ.setBackgroundResource(resid);
                break;
            case 18: //M1
                mM1.setText(value);
                mM1.setBackgroundResource(resid);
                break;
            case 19: //M2
                mM2.setText(value);
                mM2.setBackgroundResource(resid);
                break;
            case 20: //M3
                mM3.setText(value);
                mM3.setBackgroundResource(resid);
                break;
            case 21: //M4
                mM4.setText(value);
                mM4.setBackgroundResource(resid);
                break;
            case 24: //MENU
                mMenu.setText(value);
                mMenu.setBackgroundResource(resid);
                break;
            case 27: //HOME
                mHome.setText(value);
                mHome.setBackgroundResource(resid);
                break;
            case 28: //BACK
                mBack.setText(value);
                mBack.setBackgroundResource(resid);
                break;
            default:
        }
    }


    //开始发送配置数据
    private void startSending() {
        // Renumbers macro bindings 0, 1, 2… in list order so each binding's type is its macro's
        // index; sendMacroConfig sends macros in their own list order, so the two orders must
        // match.
        int cycleNum1 = -1;
        for (int i = 0; i < bindings.size(); i++) {
            if (bindings.get(i).getTargetId() == -1) {
                cycleNum1++;
                bindings.get(i).setType(cycleNum1);
            }
        }
        // One 0x30 packet per macro plus a final one; with no macros it is 1, and the macro stage
        // sends a single 0x30.
        macroTotal = macros.size() + 1;
        // From here on onBleData treats replies as write acknowledgements, even if a read had not
        // finished.
        isProgress1 = false;
        // The config payload is the name block plus 4 bytes per binding, split into 16-byte
        // packets and rounded up: a total of 36 bytes gives 2 with remainder 4, so countCmd is 3.
        int totalLength = bindings.size() * 4 + ApexCodec.NAME_LENGTH;
        int yuShu = totalLength % 16;
        int chuShu = totalLength / 16;
        countCmd = (yuShu != 0) ? chuShu + 1 : chuShu;
        // Only the 0x32 start packet, carrying the mode in byte 1, is sent here; each later packet
        // is sent by onBleData when the pad acknowledges the one before.
        sendCmd10and11(0x32, mode);
    }

    /**
     * Builds the 0x32 start and 0x33 end packets: byte 1 carries the data value, and byte 18 the
     * write serial, which is post-incremented.
     */
    private void sendCmd10and11(int cmd, int data) {
        byte[] buffer = new byte[20];
        buffer[0] = (byte) cmd;
        buffer[1] = (byte) (data & 0xFF);
        buffer[2] = (byte) 0x00;
        buffer[3] = (byte) 0x00;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x00;
        buffer[8] = (byte) 0x00;
        buffer[9] = (byte) 0x00;
        buffer[10] = (byte) 0x00;
        buffer[11] = (byte) 0x00;
        buffer[12] = (byte) 0x00;
        buffer[13] = (byte) 0x00;
        buffer[14] = (byte) 0x00;
        buffer[15] = (byte) 0x00;
        buffer[16] = (byte) 0x00;
        buffer[17] = (byte) 0x00;
        buffer[18] = (byte) sequence++;
        buffer[19] = (byte) 0x00;
        for (int i = 0; i < buffer.length - 1; ++i) {
            buffer[buffer.length - 1] += buffer[i];
        }
        buffer[buffer.length - 1] &= 0xff;
        sendRaw(buffer);
        // After the end packet, mode 3 shows the mode-change dialog at once instead of waiting for
        // the pad's last acknowledgement.
        if (cmd == 0x33) {//发送结束
            if (mode == 3) {
                isChange = true;
                showSuccessDialog(DIALOG_ID_MODE_COMPLETE, getString(R.string.warm_prompt), getString(R.string.no_line_change_success), getString(R.string.cancel), getString(R.string.connect_joystick));
            }
        }
    }

    //发送配置数据的第sequence包，不足16字节的部分用0xFF填充
    private void sendCmd20(int sequence) {

        // The parameter sequence is the packet index and shadows the field, so the serial in byte
        // 18 uses this.sequence. Unused payload bytes stay 0xFF.
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0x31;
        buffer[1] = (byte) sequence;
        for (int i = 0; i < 16; i++) {
            buffer[i + 2] = (byte) 0xFF;
        }
        // A full packet copies 16 bytes. Otherwise only the tail is copied: with 30 bytes of
        // configData, packet 1 copies bytes 16 to 29 into buffer[2..15] and leaves buffer[16] and
        // buffer[17] at 0xFF.
        if (configData.length >= (sequence + 1) * 16) {
            for (int i = 0; i < 16; i++) {
                buffer[2 + i] = configData[sequence * 16 + i];
            }
        } else {
            for (int i = 0; i < configData.length - sequence * 16; i++) {
                buffer[2 + i] = configData[sequence * 16 + i];
            }
        }
        buffer[18] = (byte) this.sequence++;
        buffer[19] = (byte) 0x00;
        for (int i = 0; i < buffer.length - 1; ++i) {
            buffer[buffer.length - 1] += buffer[i];
        }
        buffer[buffer.length - 1] &= 0xff;
        sendRaw(buffer);
    }

    private void sendCmd30(int index) {

        // 0x30 packet with index in byte 1. In the write, 0x30 with index k goes out before
        // macros[k]'s data, and the last one, index macros.size(), has no data after it.
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0x30;// cmd
        buffer[1] = (byte) index;
        buffer[2] = (byte) 0x00;
        buffer[3] = (byte) 0x00;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x00;
        buffer[8] = (byte) 0x00;
        buffer[9] = (byte) 0x00;
        buffer[10] = (byte) 0x00;
        buffer[11] = (byte) 0x00;
        buffer[12] = (byte) 0x00;
        buffer[13] = (byte) 0x00;
        buffer[14] = (byte) 0x00;
        buffer[15] = (byte) 0x00;
        buffer[16] = (byte) 0x00;
        buffer[17] = (byte) 0x00;
        buffer[18] = (byte) this.sequence++;
        buffer[19] = (byte) 0x00;
        for (int i = 0; i < buffer.length - 1; ++i) {
            buffer[buffer.length - 1] += buffer[i];
        }
        buffer[buffer.length - 1] &= 0xff;
        sendRaw(buffer);
    }

    //发送宏全部数据
    private void sendMacroConfig(int sequence) {

        // Rebuilds the zeroed 128-byte image of macros[macroTotalT - 1] for each packet and sends
        // the 16-byte slice at sequence * 16. Actions start at byte 12 with 5 bytes each, the
        // layout onBleData parses on read.
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0x31;
        buffer[1] = (byte) sequence;
        byte[] macros = new byte[128];
        for (int i = 0; i < macros.length; i++) {
            macros[i] = (byte) 0x00;
        }
        // Action i sits at 12 + 5i. Action 0 fills bytes 12 to 16, so its first four bytes travel
        // in packet 0 and its meta byte opens packet 1.
        for (int i = 0; i < this.macros.get(macroTotalT - 1).getActions().size(); i++) {
            macros[i * 5 + 12] = this.macros.get(macroTotalT - 1).getActions().get(i).getStep0();
            macros[i * 5 + 13] = this.macros.get(macroTotalT - 1).getActions().get(i).getStep1();
            macros[i * 5 + 14] = this.macros.get(macroTotalT - 1).getActions().get(i).getBtnState0();
            macros[i * 5 + 15] = this.macros.get(macroTotalT - 1).getActions().get(i).getBtnState1();
            macros[i * 5 + 16] = this.macros.get(macroTotalT - 1).getActions().get(i).getMeta();

        }
        for (int i = 0; i < 16; i++) {
            buffer[i + 2] = macros[sequence * 16 + i];
        }
        buffer[18] = (byte) this.sequence++;
        buffer[19] = (byte) 0x00;
        for (int i = 0; i < buffer.length - 1; ++i) {
            buffer[buffer.length - 1] += buffer[i];
        }
        buffer[buffer.length - 1] &= 0xff;
        sendRaw(buffer);
    }

    private void setKeyTags() {
        // The tags are the key ids used on the wire and matched by updateKeyView's switch, so a
        // view and its case must carry the same number.
        mStart.setTag(9);
        mSelect.setTag(6);
        mL.setTag(14);

        mUp.setTag(0);
        mDown.setTag(2);
        mLeft.setTag(3);
        mRight.setTag(1);
        mMenu.setTag(24);
        mHome.setTag(27);
        mBack.setTag(28);

        mR.setTag(15);
        mA.setTag(4);
        mB.setTag(5);
        mX.setTag(7);
        mY.setTag(8);

        mLb.setTag(10);
        mLt.setTag(12);
        mRb.setTag(11);
        mRt.setTag(13);

        mM1.setTag(18);
        mM2.setTag(19);
        mM3.setTag(20);
        mM4.setTag(21);
        mC.setTag(16);
        mZ.setTag(17);
    }

    private void setKeyClickListeners() {
        mStart.setOnClickListener(onClickListener);
        mSelect.setOnClickListener(onClickListener);
        mL.setOnClickListener(onClickListener);
        mUp.setOnClickListener(onClickListener);
        mDown.setOnClickListener(onClickListener);
        mLeft.setOnClickListener(onClickListener);
        mRight.setOnClickListener(onClickListener);
        mMenu.setOnClickListener(onClickListener);
        mHome.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mR.setOnClickListener(onClickListener);
        mA.setOnClickListener(onClickListener);
        mB.setOnClickListener(onClickListener);
        mX.setOnClickListener(onClickListener);
        mY.setOnClickListener(onClickListener);
        mLb.setOnClickListener(onClickListener);
        mLt.setOnClickListener(onClickListener);
        mRb.setOnClickListener(onClickListener);
        mRt.setOnClickListener(onClickListener);
        mM1.setOnClickListener(onClickListener);
        mM2.setOnClickListener(onClickListener);
        mM3.setOnClickListener(onClickListener);
        mM4.setOnClickListener(onClickListener);
        mC.setOnClickListener(onClickListener);
        mZ.setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        // Each time the page resumes it sends the device_uart_test action through the remote
        // provider.
        super.onResume();
        IRemoteProvider provider = (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendAction(this, "device_uart_test");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus in onCreate, so no event reaches the page after it is
        // destroyed.
        unregisterEventBus();
    }

    /**
     * sticky = true delivers the last event posted as sticky when the page registers, so a
     * connection already made is seen without waiting for a new event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        handleConnectState(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothDeviceOperateEvent event) {
        // Raw packets from the pad go straight to onBleData, which chooses between read and write
        // handling.
        onBleData(event.value);
    }

    /**
     * A change only updates the flag; a reconnect does not restart a read or write.
     */
    private void handleConnectState(BluetoothConnectStateEvent event) {
        if (event.isConnected()) {//连接成功
            setConnected();
        } else {//连接失败
            setDisconnected();
        }
    }

    private void setConnected() {
        connectStatu = true;
    }

    private void setDisconnected() {
        connectStatu = false;

    }

    public void onBleData(byte[] value) {
        if (isProgress1) {
            // Read replies are 20 bytes: 0xBB, 0x30 plus the block, the packet index expected,
            // then 16 data bytes in bytes 3 to 18. Replies that do not match are ignored.
            if (value.length == 20 && (value[0] & 0xFF) == 0xBB && (value[1] & 0xFF) == (0x30 + macroNumber) && (value[2] & 0xFF) == cycleNum) {
                //按键映射数据包
                if (macroNumber == 0 && (value[3] & 0xFF) != 0xFF) {
                    res_key_list.append("\n" + ApexCodec.toHexString(value));
                    // Packet 0 carries the config name: the whole packet goes to
                    // ApexCodec.decodeName through the handler, and only bytes 15 to 18 are read
                    // here as a binding slot.
                    if (cycleNum == 0) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = value;
                        handler.sendMessage(message);
                        // A slot is keyid, targetid, type and meta; 0xFF as keyid means an empty
                        // slot.
                        if ((value[15] & 0xFF) != 0xFF) {
                            KeyMappingBean bean = new KeyMappingBean();
                            bean.setKeyId(ApexCodec.toUnsigned(value[15]));//keyid
                            bean.setTargetId(ApexCodec.toUnsigned(value[16]));//targetid
                            bean.setType(ApexCodec.toUnsigned(value[17]));//type
                            bean.setMeta(ApexCodec.toUnsigned(value[18]));//meta
                            // Target 255 marks a macro: it is stored as -1, and the label is the
                            // key's own name.
                            if (ApexCodec.toUnsigned(value[16]) == 255) {
                                bean.setTargetId(-1);//宏
                                bean.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[15])));
                            } else {
                                bean.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[16])));
                            }
                            bindings.add(bean);
                        }
                    } else {
                        // The slot at bytes 3 to 6 is added without an 0xFF check, because
                        // reaching this branch already required value[3] to differ from 0xFF. It
                        // comes first, so bindings are kept in wire order.
                        KeyMappingBean bean0 = new KeyMappingBean();
                        bean0.setKeyId(ApexCodec.toUnsigned(value[3]));//keyid
                        bean0.setTargetId(ApexCodec.toUnsigned(value[4]));//targetid
                        bean0.setType(ApexCodec.toUnsigned(value[5]));//type
                        bean0.setMeta(ApexCodec.toUnsigned(value[6]));//meta
                        if (ApexCodec.toUnsigned(value[4]) == 255) {
                            bean0.setTargetId(-1);//宏
                            bean0.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[3])));
                        } else {
                            bean0.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[4])));
                        }
                        bindings.add(bean0);
                        if ((value[7] & 0xFF) != 0xFF) {
                            KeyMappingBean bean1 = new KeyMappingBean();
                            bean1.setKeyId(ApexCodec.toUnsigned(value[7]));//keyid
                            bean1.setTargetId(ApexCodec.toUnsigned(value[8]));//targetid
                            bean1.setType(ApexCodec.toUnsigned(value[9]));//type
                            bean1.setMeta(ApexCodec.toUnsigned(value[10]));//meta
                            if (ApexCodec.toUnsigned(value[8]) == 255) {
                                bean1.setTargetId(-1);//宏
                                bean1.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[7])));
                            } else {
                                bean1.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[8])));
                            }
                            bindings.add(bean1);
                        }
                        if ((value[11] & 0xFF) != 0xFF) {
                            KeyMappingBean bean2 = new KeyMappingBean();
                            bean2.setKeyId(ApexCodec.toUnsigned(value[11]));//keyid
                            bean2.setTargetId(ApexCodec.toUnsigned(value[12]));//targetid
                            bean2.setType(ApexCodec.toUnsigned(value[13]));//type
                            bean2.setMeta(ApexCodec.toUnsigned(value[14]));//meta
                            if (ApexCodec.toUnsigned(value[12]) == 255) {
                                bean2.setTargetId(-1);//宏
                                bean2.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[11])));
                            } else {
                                bean2.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[12])));
                            }
                            bindings.add(bean2);
                        }
                        if ((value[15] & 0xFF) != 0xFF) {
                            KeyMappingBean bean = new KeyMappingBean();
                            bean.setKeyId(ApexCodec.toUnsigned(value[15]));//keyid
                            bean.setTargetId(ApexCodec.toUnsigned(value[16]));//targetid
                            bean.setType(ApexCodec.toUnsigned(value[17]));//type
                            bean.setMeta(ApexCodec.toUnsigned(value[18]));//meta
                            if (ApexCodec.toUnsigned(value[16]) == 255) {
                                bean.setTargetId(-1);//宏
                                bean.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[15])));
                            } else {
                                bean.setName(ApexConfig.getKeyName(ApexCodec.toUnsigned(value[16])));
                            }
                            bindings.add(bean);
                        }
                    }
                    // After each mapping packet the next one is requested; the pad's 0xFF marker
                    // in byte 3 ends this loop.
                    cycleNum++;
                    sendReadCmd(macroNumber, cycleNum, ApexConfig.serial++);
                } else {
                    if (isProgress2) {
                        //映射读取完毕，统计宏数量
                        for (int i = 0; i < bindings.size(); i++) {
                            if (bindings.get(i).getTargetId() == -1) {
                                macroCout = macroCout + 1;
                            }
                        }
                        if (macroCout > 1) {
                            isProgress2 = false;
                            macroNumber = 1;
                            cycleNum = 0;
                            sendReadCmd(macroNumber, cycleNum, ApexConfig.serial++);
                            return;
                        }
                        // No macros: the read ends here, keys are repainted and the snapshot for
                        // back navigation is taken.
                        isProgress2 = false;
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                        isProgress1 = false;
                        savedBindings.addAll(bindings);
                        isProgress2 = false;
                        return;
                    }
                    //宏
                    res_key_list.append("\n" + ApexCodec.toHexString(value));
                    // Data bytes 3 to 18 of the reply fill slice cycleNum of macroData; packet 2,
                    // for example, fills bytes 32 to 47.
                    for (int j = 0; j < 16; j++) {
                        this.macroData[cycleNum * 16 + j] = value[j + 3];
                    }
                    cycleNum++;
                    // Eight packets of 16 bytes make up the 128-byte macro image.
                    if (cycleNum < 8) {
                        sendReadCmd(macroNumber, cycleNum, ApexConfig.serial++);
                        return;
                    }
                    // Bytes 12 to 111 hold 20 actions of 5 bytes: step0, step1, btnState0,
                    // btnState1 and meta. All 20 are kept, whatever their contents.
                    byte[] macroConfig = new byte[100];
                    for (int i = 0; i < 100; i++) {
                        macroConfig[i] = this.macroData[i + 12];
                    }
                    ArrayList<SpaceMacroActionBean> macroActionBeans = new ArrayList<>();
                    for (int i = 0; i < 20; i++) {
                        SpaceMacroActionBean macroBean = new SpaceMacroActionBean();
                        macroBean.setStep0(macroConfig[i * 5 + 0]);
                        macroBean.setStep1(macroConfig[i * 5 + 1]);
                        macroBean.setBtnState0(macroConfig[i * 5 + 2]);
                        macroBean.setBtnState1(macroConfig[i * 5 + 3]);
                        macroBean.setMeta(macroConfig[i * 5 + 4]);
                        macroActionBeans.add(macroBean);
                    }
                    ArrayList<Integer> macroKeyCodes = new ArrayList<>();
                    for (int i = 0; i < bindings.size(); i++) {
                        if (bindings.get(i).getTargetId() == -1) {
                            macroKeyCodes.add(bindings.get(i).getKeyId());
                        }
                    }
                    // The n-th macro read, where n is macros.size() before adding, belongs to the
                    // n-th macro binding in bindings order; the second macro read goes to the
                    // second binding with targetId -1.
                    int macroKeyCode = macroKeyCodes.get(macros.size());
                    KeyMacroBean macroConfigBean = new KeyMacroBean();
                    macroConfigBean.setKeyId(macroKeyCode);
                    macroConfigBean.setActions(macroActionBeans);
                    macros.add(macroConfigBean);
                    macroNumber++;
                    cycleNum = 0;
                    // With macroCout 3, the read ends after block 2, once macroNumber reaches 3;
                    // the snapshot is then taken from the finished bindings.
                    if (macroNumber == macroCout) {
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                        isProgress1 = false;
                        savedBindings.addAll(bindings);
                        return;
                    }
                    //表明还有宏没读取完，继续发送读取指令
                    sendReadCmd(macroNumber, cycleNum, ApexConfig.serial++);
                }
            }
        } else {
            //手柄对上一包的确认
            if (value.length == 4 && (value[0] & 0xFF) == 0xAA && (value[1] & 0xFF) == 0xCC && (value[2] & 0xFF) == (sequence - 1)) {
                //先发送配置数据包
                if (countCmd - countCmdTemp >= 1) {
                    // configData is built on the first acknowledgement, from the name encoding and
                    // 4 bytes per binding. The binding bytes are placed from offset
                    // ApexCodec.NAME_LENGTH, the same size countCmd was computed with.
                    if (countCmdTemp == 0) {
                        //构造发送数据包
                        byte[] dataName = ApexCodec.encodeName(configName);
                        byte[] dataStruct = new byte[bindings.size() * 4];
                        for (int j = 0; j < bindings.size(); j++) {
                            dataStruct[j * 4 + 0] = (byte) bindings.get(j).getKeyId();
                            dataStruct[j * 4 + 1] = (byte) bindings.get(j).getTargetId();
                            dataStruct[j * 4 + 2] = (byte) bindings.get(j).getType();
                            dataStruct[j * 4 + 3] = (byte) bindings.get(j).getMeta();
                        }
                        this.configData = new byte[dataName.length + dataStruct.length];
                        for (int i = 0; i < dataName.length; i++) {
                            this.configData[i] = dataName[i];
                        }
                        //赋值结构部分
                        for (int j = 0; j < dataStruct.length; j++) {
                            configData[j + ApexCodec.NAME_LENGTH] = dataStruct[j];
                        }
                        sendCmd20(countCmdTemp);
                    } else {
                        sendCmd20(countCmdTemp);
                    }
                    countCmdTemp++;
                } else if (!isSendCmd10) {
                    //再依次发送宏数据
                    if (macroTotalT == 0) {
                        sendCmd30(macroTotalT);
                        macroTotalT++;
                        if (macroTotal == macroTotalT) {
                            isSendCmd10 = true;
                        }
                        return;
                    }
                    if (countStruct < 8) {
                        sendMacroConfig(countStruct);
                        countStruct++;
                        return;
                    }
                    // After the eighth data packet, the next acknowledgement sends the 0x30 that
                    // opens the next macro, or the last 0x30, and resets the packet count.
                    if (countStruct == 8) {
                        sendCmd30(macroTotalT);
                        macroTotalT++;
                        countStruct = 0;
                    }
                    if (macroTotal == macroTotalT) {
                        isSendCmd10 = true;
                    }
                } else if (!isSendCmd11) {
                    //发送结束指令0x33
                    sendCmd10and11(0x33, 0x33);
                    isSendCmd11 = true;
                } else {
                    // Stage 4: the end packet was acknowledged, so the counters go back to their
                    // idle values and the handler reports success.
                    sequence = 0x00;
                    countCmd = 0;
                    countCmdTemp = 0;
                    isSendCmd10 = false;
                    isSendCmd11 = false;
                    macroTotal = 8;
                    macroTotalT = 0;
                    countStruct = 0;
                    handler.sendEmptyMessage(2);
                }
            } else if (value.length == 4 && (value[0] & 0xFF) == 0xAA && ((value[1] & 0xFF) == 0xEE || (value[1] & 0xFF) == 0xAA) && (value[2] & 0xFF) == (sequence - 1)) {
                sequence = 0x00;
                countCmd = 0;
                countCmdTemp = 0;
                isSendCmd10 = false;
                isSendCmd11 = false;
                macroTotal = 8;
                macroTotalT = 0;
                countStruct = 0;
                startSending();
            }
        }
    }

    /**
     * Config payload of the current write, built on its first acknowledgement and sliced by
     * sendCmd20.
     */
    private byte[] configData;

    private void sendRaw(byte[] send) {
        // The provider is looked up by route on every send, and each packet goes out as a byte
        // array under the key byte_array.
        IRemoteProvider provider = (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
        provider.sendByteArray(getApplicationContext(), "remote_action_by_bluetooch_send_byte_array", "byte_array", send);
    }


    //回退监听
    @Override
    public void onBackPressed() {
        //判断是否保存过如果保存过则直接退出
        if (savedBindings.size() == bindings.size() && savedBindings.containsAll(bindings)) {
            finishPage();
        } else {
            //如果没保存，提示保存配置
            //如果数据发生了改变
            if (isChange) {
                // After a successful write the dialog offers to save; before one, its right button
                // only cancels.
                showLeaveDialog(DIALOG_ID_LEAVE_SETTING_CHANGE, getString(R.string.warm_prompt), getString(R.string.space_dialog_configuration_change_desc), getString(R.string.leave), getString(R.string.save));
            } else {
                showLeaveDialog(DIALOG_ID_LEAVE_SETTING, getString(R.string.warm_prompt), getString(R.string.space_dialog_configuration_update_desc), getString(R.string.leave), getString(R.string.cancel));
            }
        }
    }

    //显示配置保存dialog
    private void showLeaveDialog(int dialogId, String title, String desc, String cancelTxt, String confirmTxt) {
        // The left button always leaves the page; the right button saves only for the CHANGE id
        // and otherwise just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.space_layout_mydialog_set_key_sucess, null);
        TextView m_vTitle = view.findViewById(R.id.tv_title);
        TextView m_vDesc = view.findViewById(R.id.tv_desc);
        TextView m_vCancel = view.findViewById(R.id.tv_cancel);
        TextView m_vConfirm = view.findViewById(R.id.tv_confirm);
        m_vTitle.setText(title);
        m_vDesc.setText(desc);
        m_vCancel.setText(cancelTxt);
        m_vConfirm.setText(confirmTxt);
        Dialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        m_vCancel.setOnClickListener((View v) -> {
            onLeaveConfirm(alertDialog, v);
        });
        m_vConfirm.setOnClickListener((View v) -> {
            onChangeConfirm(dialogId, alertDialog, v);
        });
    }


    private void onLeaveConfirm(Dialog dialog, View v) {
        finishPage();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onChangeConfirm(int dialogId, Dialog dialog, View v) {
        if (dialogId == DIALOG_ID_LEAVE_SETTING_CHANGE) {
            // Runs onSaveClick through the button, so its connection, emulator and device checks
            // still apply.
            mTvSave.performClick();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the same rules as onBackPressed.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (savedBindings.size() == bindings.size() && savedBindings.containsAll(bindings)) {
                finishPage();
            } else {
                //如果数据发生了改变
                if (isChange) {
                    showLeaveDialog(DIALOG_ID_LEAVE_SETTING_CHANGE, getString(R.string.warm_prompt), getString(R.string.space_dialog_configuration_change_desc), getString(R.string.leave), getString(R.string.save));
                } else {
                    showLeaveDialog(DIALOG_ID_LEAVE_SETTING, getString(R.string.warm_prompt), getString(R.string.space_dialog_configuration_update_desc), getString(R.string.leave), getString(R.string.cancel));
                }
            }
        }
        // Returns true for every item, so no item is passed on to other handlers.
        return true;
    }
}

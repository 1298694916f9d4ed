package com.tormeren.apex_space.keys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 宇宙空间的按键表、帧计数器、配置目录和本地设置
 */
public class ApexConfig {

    /** 按键配置目录，拼在外部存储根目录之后 */
    public static final String CONFIG_DIR = "/tormeren/apex/config/";
    /** 宏目录，拼在外部存储根目录之后 */
    public static final String MACRO_DIR = "/tormeren/apex/macro/";

    /** 默认布局的按键编号和名称，一一对应 */
    public static final int[] keyIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 24, 27, 28};
    public static final String[] keyNames = {"UP", "RIGHT", "DOWN", "LEFT", "A", "B", "SELECT", "X", "Y",
            "START", "LB", "RB", "LT", "RT", "L", "R", "C", "Z", "M1", "M2", "M3", "M4", "MENU", "HOME", "BACK"};
    /** 宏按键状态里的位序号（16 位按键掩码） */
    public static final int[] keyCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    /** 按键配置读写帧的流水号 */
    public static int serial = 0;
    /** 灯效帧的流水号 */
    public static int packetSequence = 0;

    /** 宏的单步最大延迟，毫秒，10 的倍数 */
    public static int maxDelayTime = 5000;

    /** 当前页面的首次使用引导是否已看过 */
    public static boolean guideShown;
    /** 灯效应用成功后的提示框是否已关闭 */
    public static boolean applyDialogDisabled;

    public static String getKeyName(int keyId) {
        for (int i = 0; i < keyIds.length; i++) {
            if (keyIds[i] == keyId) {
                return keyNames[i];
            }
        }
        return "";
    }

    /** 每个页面有自己的引导，按页面类名分别记录 */
    public static void loadGuideState(Context context) {
        guideShown = prefs(context).getBoolean("guide_" + context.getClass().getSimpleName(), false);
    }

    public static void setGuideShown(Context context) {
        guideShown = true;
        prefs(context).edit().putBoolean("guide_" + context.getClass().getSimpleName(), true).apply();
    }

    public static void loadConfig(Context context) {
        applyDialogDisabled = prefs(context).getBoolean("apply_dialog_disabled", false);
    }

    public static void disableApplyDialog(Context context) {
        applyDialogDisabled = true;
        prefs(context).edit().putBoolean("apply_dialog_disabled", true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("apex_config", Context.MODE_PRIVATE);
    }
}

/*
 * Reads two global system settings to tell whether developer options and USB debugging are
 * switched on.
 */
package com.tormeren.base.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 开发者选项和 USB 调试的开关状态。
 */
public class DevelopmentUtils {

    public static boolean isDevelopmentSettingsEnabled(Context context) {
        // A null context gives false, and a missing setting defaults to 0, which counts as off.
        return context != null && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** 开发者选项和 USB 调试都已打开 */
    public static boolean checkAllUsbPermissionEnabled(Context context) {
        // When the first check is false the second read is skipped, so a null context never
        // reaches getContentResolver.
        return isDevelopmentSettingsEnabled(context) && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) != 0;
    }
}

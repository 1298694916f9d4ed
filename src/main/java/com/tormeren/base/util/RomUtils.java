/*
 * Recognises the phone's system from Build fields and a system property.
 */
package com.tormeren.base.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 判断手机系统 (ROM)。
 */
public class RomUtils {

    public static boolean isBlackShark() {
        // Both fields are lowercased, so any spelling of the brand in any case matches.
        return Build.BRAND.toLowerCase().contains("blackshark")
                || Build.MANUFACTURER.toLowerCase().contains("blackshark");
    }

    public static boolean isMiuiRom() {
        // True only when the property ro.miui.ui.version.name has a non-empty value; null or empty
        // gives false.
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
    }
}

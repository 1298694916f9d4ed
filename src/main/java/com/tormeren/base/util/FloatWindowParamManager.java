/*
 * Tells whether the app may draw overlay windows.
 */
package com.tormeren.base.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限。
 */
public class FloatWindowParamManager {

    public static boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Below Android 6.0 (M) the permission is granted at install, so it counts as held; from M
        // on Settings.canDrawOverlays decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}

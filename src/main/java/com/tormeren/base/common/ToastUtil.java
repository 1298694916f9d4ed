/*
 * Shows Toasts from any thread: each call normalises the duration, then posts to the UI thread to
 * build the Toast on the application context.
 */
package com.tormeren.base.common;

import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * 全局 Toast; 在任何线程调用都在主线程显示。
 */
public class ToastUtil {

    public static void show(String message) {
        showAtGravity(message, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    /** 出错提示, 显示得更久 */
    public static void showError(String message) {
        showAtGravity(message, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
    }

    /**
     * @param duration Toast.LENGTH_SHORT / LENGTH_LONG, 或毫秒数 (超过 2 秒按 LENGTH_LONG)
     * @param gravity  Gravity.NO_GRAVITY 为系统默认位置
     */
    public static void showAtGravity(String message, int duration, int gravity) {
        // A null message shows nothing and does not throw.
        if (message == null) {
            return;
        }
        // Example: 3000 gives LENGTH_LONG, 1500 gives LENGTH_SHORT, and LENGTH_LONG itself stays
        // long.
        int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> {
            // Uses the application context, so it works without any activity open.
            Toast toast = Toast.makeText(Utils.getApp(), message, length);
            if (gravity != Gravity.NO_GRAVITY) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        });
    }
}

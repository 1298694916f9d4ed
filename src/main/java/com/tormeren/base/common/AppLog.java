/*
 * Writes messages to Logcat at debug or error level under one shared tag; a null object logs as
 * "null".
 */
package com.tormeren.base.common;

import android.util.Log;

/**
 * 应用日志, 统一 tag。
 */
public class AppLog {

    private static final String TAG = "tormeren";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}

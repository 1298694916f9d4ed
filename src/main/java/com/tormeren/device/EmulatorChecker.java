/*
 * Reports an emulator when any supported ABI starts with x86, so a real x86 device counts as one
 * too.
 */
package com.tormeren.device;

import android.os.Build;

/**
 * 是否运行在 x86 模拟器上（手柄的按键、灯光设置在模拟器上不可用）。
 */
public final class EmulatorChecker {

    private EmulatorChecker() {
    }

    public static boolean isEmulator() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }
}

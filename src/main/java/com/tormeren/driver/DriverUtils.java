/*
 * Static helpers for the mapping driver: naming driver codes, formatting and comparing versions,
 * reading the saved activation flag, a manufacturer check and listing installed packages. The
 * private constructor keeps the class from being instantiated.
 */
package com.tormeren.driver;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 映射驱动相关的工具：驱动名称与版本、激活状态、机型判断、版本比较、已安装应用。
 */
public final class DriverUtils {

    private static final String[] DRIVER_NAMES = {"无驱动", "3D驱动", "映射驱动"};

    private DriverUtils() {
    }

    /** 统计用的驱动名称 */
    public static String getDriverName(int driverCode) {
        // Codes 0 to 2 pick from the table; any other code, negative ones included, gets the
        // fallback name.
        return driverCode >= 0 && driverCode < DRIVER_NAMES.length ? DRIVER_NAMES[driverCode] : "未知驱动";
    }

    public static int toUnsignedInt(byte value) {
        // Masks off sign extension: (byte) -1 gives 255.
        return value & 0xFF;
    }

    /** 映射驱动是否已经激活过（驱动连上时记下） */
    public static boolean isFlymappingActivated() {
        // Reads the "drive_has_active" key from the "sp_app" preferences and gives false when it
        // was never written.
        return SPUtils.getInstance("sp_app").getBoolean("drive_has_active", false);
    }

    public static boolean isVivo() {
        // Compares the device manufacturer with a fixed name, ignoring case.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 驱动版本号，如 10203 为 "1.2.3" */
    public static String formatDriverVersion(int version) {
        // Gives two decimal digits to each lower part, with no zero padding: 10005 gives "1.0.5".
        return (version / 10000) + "." + (version / 100 % 100) + "." + (version % 100);
    }

    /** latest 是否比 current 旧（按点分的数字逐段比较） */
    public static boolean isOlderVersion(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        // Missing segments count as 0, so "1.2" against "1.2.0" is equal and gives false. The
        // first differing segment decides, so "1.2" against "1.10" gives true because 2 < 10.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /**
     * A segment that is not a number counts as 0 instead of throwing.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 已安装的应用；onlyUserApps 为 true 时不含系统应用 */
    public static List<PackageInfo> getInstalledPackages(boolean onlyUserApps) {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : Utils.getApp().getPackageManager().getInstalledPackages(0)) {
            // A package with no applicationInfo is treated as a user app and kept.
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!onlyUserApps || !system) {
                result.add(info);
            }
        }
        return result;
    }
}

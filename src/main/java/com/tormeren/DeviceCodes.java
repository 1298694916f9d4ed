package com.tormeren;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.tormeren.device_manager.R;

/**
 * 手柄型号表：蓝牙名称、设备码、设备ID、类型、模式、产品名与图片的相互查询。
 * 类型：1 全柄，2 单手柄(wasp)，3 Apex；模式同 DeviceInfo：0 双手手柄，1 键鼠，2 单手手柄。
 * 升级模式下手柄广播的名称为正常名称加 "-DFU"。
 */
public final class DeviceCodes {

    public static final String CODE_ALL = "all";
    public static final String CODE_EMULATOR = "emulator";
    private static final String DFU_SUFFIX = "-DFU";

    private static final class Model {
        final String bluetoothName;
        final String code;
        final int id;
        final int type;
        final int mode;
        final int image;

        Model(String bluetoothName, String code, int id, int type, int mode, int image) {
            this.bluetoothName = bluetoothName;
            this.code = code;
            this.id = id;
            this.type = type;
            this.mode = mode;
            this.image = image;
        }
    }

    private static final Model[] MODELS = {
            new Model("Wasp2", "wasp2", 0, 2, 2, R.drawable.device_ic_wasp2),
            new Model("Q1", "q1", 1, 1, 0, R.drawable.device_ic_q1),
            new Model("D1", "d1", 2, 1, 0, R.drawable.device_ic_d1),
            new Model("模拟器手柄", CODE_EMULATOR, 3, 1, 0, R.drawable.device_ic_emulator),
            new Model("Wee", "wee", 4, 1, 0, R.drawable.device_ic_wee),
            new Model("Apex", "apex", 5, 3, 0, R.drawable.device_ic_apex),
            new Model("Stinger YC", "yc", 6, 1, 0, R.drawable.device_ic_stinger),
            new Model("Stinger FC", "fc", 7, 1, 0, R.drawable.device_ic_stinger),
            new Model("Wasp-N", "wasp-n", 8, 2, 2, R.drawable.device_ic_wasp),
            new Model("Wasp-BT", "wasp-bt", 10, 2, 2, R.drawable.device_ic_wasp_bt),
    };

    /** 社区配置里不指明型号时上传的通用名称，对应配置类型 1、2、3 */
    private static final String[] CONFIG_TYPE_NAMES = {"全柄", "键鼠", "半柄"};

    private DeviceCodes() {
    }

    private static Model byName(String name) {
        if (name == null) {
            return null;
        }
        for (Model model : MODELS) {
            if (name.regionMatches(true, 0, model.bluetoothName, 0, model.bluetoothName.length())) {
                return model;
            }
        }
        return null;
    }

    private static Model byCode(String code) {
        for (Model model : MODELS) {
            if (model.code.equalsIgnoreCase(code)) {
                return model;
            }
        }
        return null;
    }

    private static Model byCodeOrName(String codeOrName) {
        Model model = byCode(codeOrName);
        return model != null ? model : byName(codeOrName);
    }

    /** 蓝牙名称对应的设备码，未知手柄为空串 */
    public static String getDeviceCodeByName(String deviceName) {
        Model model = byName(deviceName);
        return model == null ? "" : model.code;
    }

    public static int getDeviceIdByName(String deviceName) {
        Model model = byName(deviceName);
        return model == null ? -1 : model.id;
    }

    public static int getDeviceIdByCode(String code) {
        Model model = byCode(code);
        return model == null ? -1 : model.id;
    }

    /** 产品名，未知设备码为空串 */
    public static String getProductName(String code) {
        Model model = byCode(code);
        return model == null ? "" : model.bluetoothName;
    }

    /** 由蓝牙名称（或社区配置的通用名称）得到手柄类型，未知为 -1 */
    public static int getDeviceType(String deviceName) {
        for (int i = 0; deviceName != null && i < CONFIG_TYPE_NAMES.length; i++) {
            if (CONFIG_TYPE_NAMES[i].equals(deviceName)) {
                return i + 1;
            }
        }
        Model model = byName(stripDfu(deviceName));
        return model == null ? -1 : model.type;
    }

    /** 该类型手柄的本地模式 */
    public static int getDeviceMode(int type) {
        for (Model model : MODELS) {
            if (model.type == type) {
                return model.mode;
            }
        }
        return 0;
    }

    /** 社区配置里的手柄名称的显示名称 */
    public static String getGamepadName(String gamepad) {
        Model model = byCodeOrName(gamepad);
        return model == null ? gamepad : model.bluetoothName;
    }

    public static String getDeviceCode(String bluetoothName) {
        return getDeviceCodeByName(bluetoothName);
    }

    /** 升级模式或正常模式的蓝牙名称对应的设备码，未知为 "all" */
    public static String getDeviceCodeByBluetoothName(String bluetoothName) {
        Model model = byName(stripDfu(bluetoothName));
        return model == null ? CODE_ALL : model.code;
    }

    /** 升级模式的蓝牙名称对应的正常名称 */
    public static String getDeviceNameByBluetoothName(String bluetoothName) {
        String name = stripDfu(bluetoothName);
        return name == null ? "" : name;
    }

    /** 设备码对应的手柄类型，用于查找已配对的同类手柄 */
    public static int getDeviceTypeByCode(String code) {
        Model model = byCode(code);
        return model == null ? -1 : model.type;
    }

    /** 查询固件用的设备码（接受设备码或蓝牙名称） */
    public static String getUpgradeDeviceCode(String codeOrName) {
        Model model = byCodeOrName(stripDfu(codeOrName));
        return model == null ? CODE_ALL : model.code;
    }

    public static boolean isDfuName(String bluetoothName) {
        return bluetoothName != null && bluetoothName.toUpperCase().endsWith(DFU_SUFFIX);
    }

    private static String stripDfu(String name) {
        return isDfuName(name) ? name.substring(0, name.length() - DFU_SUFFIX.length()) : name;
    }

    @StringRes
    public static int getDeviceName(String code) {
        if ("q1".equals(code)) {
            return R.string.device_name_q1;
        } else if ("d1".equals(code)) {
            return R.string.device_name_d1;
        }
        return R.string.device_name_common;
    }

    @DrawableRes
    public static int getDeviceIconRes(String code) {
        Model model = byCode(code);
        return model == null ? R.drawable.device_ic_common : model.image;
    }

    @DrawableRes
    public static int getDeviceImageRes(String code) {
        return getDeviceIconRes(code);
    }

    @DrawableRes
    public static int getDfuScanImage(String code) {
        return getDeviceIconRes(code);
    }

    @StringRes
    public static int getDfuScanMessageRes(String code) {
        return R.string.device_dfu_scan_tip;
    }
}

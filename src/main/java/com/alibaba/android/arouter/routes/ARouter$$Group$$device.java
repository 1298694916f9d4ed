package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tormeren.device.DeviceManagerProvider;
import com.tormeren.device_manager.ui.connection.DeviceConnectionActivity;
import com.tormeren.device_manager.ui.connection.FloatWindowPermissionActivity;
import com.tormeren.device_manager.ui.connection.RemoveBondActivity;
import com.tormeren.device_manager.ui.detail.DeviceDetailActivity;
import com.tormeren.device_manager.ui.driver_active.DriverActivationActivity;
import com.tormeren.device_manager.ui.firmware_update.DFUScanActivity;
import com.tormeren.device_manager.ui.firmware_update.FirmwareMatchActivity;
import com.tormeren.device_manager.ui.mapping_test.StingerTestActivity;
import com.tormeren.device_manager.ui.setting.DeviceSettingActivity;
import com.tormeren.device_manager.ui.sync.SyncConfigActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The "/device" routes, written like arouter-compiler's tables: the compiler does not see the
 * Kotlin targets, and one group can have only one table, so the group's Java targets are here too.
 */
public class ARouter$$Group$$device implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/device/provider", RouteMeta.build(RouteType.PROVIDER, DeviceManagerProvider.class, "/device/provider", "device", null, -1, -2147483648));
        atlas.put("/device/detail", RouteMeta.build(RouteType.ACTIVITY, DeviceDetailActivity.class, "/device/detail", "device", null, -1, -2147483648));
        atlas.put("/device/activation", RouteMeta.build(RouteType.ACTIVITY, DriverActivationActivity.class, "/device/activation", "device", null, -1, -2147483648));
        atlas.put("/device/sync_config", RouteMeta.build(RouteType.ACTIVITY, SyncConfigActivity.class, "/device/sync_config", "device", null, -1, -2147483648));
        atlas.put("/device/connection", RouteMeta.build(RouteType.ACTIVITY, DeviceConnectionActivity.class, "/device/connection", "device", null, -1, -2147483648));
        atlas.put("/device/remove_bond", RouteMeta.build(RouteType.ACTIVITY, RemoveBondActivity.class, "/device/remove_bond", "device", null, -1, -2147483648));
        atlas.put("/device/open_float_window_permission", RouteMeta.build(RouteType.ACTIVITY, FloatWindowPermissionActivity.class, "/device/open_float_window_permission", "device", null, -1, -2147483648));
        atlas.put("/device/setting", RouteMeta.build(RouteType.ACTIVITY, DeviceSettingActivity.class, "/device/setting", "device", null, -1, -2147483648));
        atlas.put("/device/firmware_upgrade", RouteMeta.build(RouteType.ACTIVITY, FirmwareMatchActivity.class, "/device/firmware_upgrade", "device", null, -1, -2147483648));
        atlas.put("/device/dfu_scan", RouteMeta.build(RouteType.ACTIVITY, DFUScanActivity.class, "/device/dfu_scan", "device", null, -1, -2147483648));
        atlas.put("/device/mapping_test", RouteMeta.build(RouteType.ACTIVITY, StingerTestActivity.class, "/device/mapping_test", "device", new HashMap<String, Integer>() {{
            put("key_device_code", 8);
        }}, -1, -2147483648));
    }
}

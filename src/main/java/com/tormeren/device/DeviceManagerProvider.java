/*
 * Device-module entry: start both asks DeviceManager to connect a bonded gamepad and queues a scan
 * of local games; checkDevice does exactly the same.
 */
package com.tormeren.device;

import android.content.Context;

import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.device_manager.service.GameScanIntentService;

/**
 * 设备模块入口（路由 "/device/provider"，见 ARouter$$Group$$device）：连接手柄并同步本地游戏列表。
 */
public class DeviceManagerProvider implements IDeviceManagerProvider {

    @Override
    public void init(Context context) {
    }

    @Override
    public void start(Context context) {
        DeviceManager.getInstance().start(context);
        GameScanIntentService.enqueueScan(context);
    }

    @Override
    public void checkDevice(Context context) {
        start(context);
    }
}

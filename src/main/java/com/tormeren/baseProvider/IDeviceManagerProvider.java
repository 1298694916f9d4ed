package com.tormeren.baseProvider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 设备模块入口（路由 "/device/provider"）。
 */
public interface IDeviceManagerProvider extends IProvider {

    /** 启动时调用：连接已配对的手柄，同步游戏列表 */
    void start(Context context);

    /** 重新检查手柄连接与本地游戏 */
    void checkDevice(Context context);
}

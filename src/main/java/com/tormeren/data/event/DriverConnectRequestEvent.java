package com.tormeren.data.event;

/**
 * <p>
 * 驱动 是否要进行连接 3D 手柄
 * </p>
 */
public class DriverConnectRequestEvent {

    /**
     * 是否是激活 驱动
     */
    public boolean active;
}

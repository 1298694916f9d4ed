/*
 * Declares the calls other modules use to send actions and data frames to the controller channel
 * found at that route: a bare action, an action with one string extra, or an action carrying bytes
 * under a key.
 */
package com.tormeren.baseProvider;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 手柄遥控通道（路由 "/float/provider"）：发送动作与发往手柄的数据帧。
 * 动作：device_uart_test、remote_action_t_mode_only_gatt_mode（进入按键测试，确保连上手柄）、
 * remote_action_end_test_keymapping、remote_action_driver_connect_request 等；
 * 数据帧动作：remote_action_by_bluetooch_send_byte_array、
 * remote_action_by_bluetooth_send_byte_array_with_callback，数据放在 key（"byte_array"）下。
 */
public interface IRemoteProvider extends IProvider {

    void sendAction(Context context, String action);

    void sendAction(Context context, String action, String key, String value);

    /**
     * The bytes travel under key, such as "byte_array" for the data frame actions.
     */
    void sendByteArray(Context context, String action, String key, byte[] data);
}

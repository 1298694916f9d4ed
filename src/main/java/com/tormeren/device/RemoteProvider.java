/*
 * Maps string actions from other modules onto DeviceManager: setup pages start the data link, the
 * traditional-mode action sets mapping mode 1, and a driver connect request is answered at once
 * with a sticky DriverConnectEvent. Byte-array send actions write the data as one frame to the
 * gamepad. Unknown actions, and every key/value action, are only logged.
 */
package com.tormeren.device;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.DriverConnectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 手柄遥控通道：动作交给 DeviceManager，数据帧经蓝牙写给手柄，手柄的应答以事件发回。
 */
@Route(path = "/float/provider")
public class RemoteProvider implements IRemoteProvider {

    private static final String TAG = "RemoteProvider";

    @Override
    public void init(Context context) {
    }

    @Override
    public void sendAction(Context context, String action) {
        // A switch on a null action string throws NullPointerException.
        switch (action) {
            case "device_uart_test":
            case "remote_action_t_mode_only_gatt_mode":
                // 按键、灯光设置页：需要与手柄的数据通道
                DeviceManager.getInstance().start(context);
                break;
            case "remote_action_driver_connect_request":
                // 映射驱动是手柄之外的程序，没有运行时回报未连上
                EventBus.getDefault().postSticky(new DriverConnectEvent());
                break;
            case "remote_action_switch_traditional_mode":
                // 传统（T）映射模式
                DeviceManager.getInstance().setMappingMode(1);
                break;
            default:
                Log.i(TAG, "ignored action " + action);
        }
    }

    @Override
    public void sendAction(Context context, String action, String key, String value) {
        // No key/value action is handled; each is only logged.
        Log.i(TAG, "ignored action " + action + " " + key + "=" + value);
    }

    @Override
    public void sendByteArray(Context context, String action, String key, byte[] data) {
        switch (action) {
            // Both send actions behave the same; no reply is produced here, because replies come
            // back as BluetoothDeviceOperateEvent from DeviceManager.
            case "remote_action_by_bluetooch_send_byte_array":
            case "remote_action_by_bluetooth_send_byte_array_with_callback":
                if (!DeviceManager.getInstance().write(data)) {
                    Log.w(TAG, "gamepad not connected, frame dropped");
                }
                break;
            default:
                Log.i(TAG, "ignored action " + action);
        }
    }
}

package com.tormeren.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.stub.gamepad.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens against the gamepad stand-in: {@link #connect} pairs the pad and starts the device layer
 * as the program's start does; the pad is unplugged after each test.
 */
public abstract class PadConnection {

    protected final GamepadStandIn pad = new GamepadStandIn();
    protected BluetoothDevice device;

    protected void connect(String name) {
        device = GamepadLink.pair(name, pad);
        ((IDeviceManagerProvider) ARouter.getInstance().build("/device/provider").navigation())
                .start(RuntimeEnvironment.getApplication());
        idle();
    }

    @After
    public void unplug() {
        if (device != null) {
            GamepadLink.unplug(device);
            idle();
        }
        EventBus.getDefault().removeAllStickyEvents();
        SPUtils.getInstance("sp_app").clear(); // cached across tests: a driver activation must not carry over
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}

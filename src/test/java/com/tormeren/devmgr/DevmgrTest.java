package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.device.GamepadLink;
import com.tormeren.stub.gamepad.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device screens against the gamepad and backend stand-ins: {@link #connect} pairs the pad and
 * starts the device layer as the program's start does.
 */
public abstract class DevmgrTest {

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
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (requests to the backend run on io threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the app started last (by ARouter from the application or from an activity). */
    protected static Intent nextStarted(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

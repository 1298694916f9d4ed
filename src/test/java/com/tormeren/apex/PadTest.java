package com.tormeren.apex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.device.GamepadLink;
import com.tormeren.stub.gamepad.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


/**
 * The apex screens against the gamepad stand-in: {@link #connect} pairs the pad and starts the
 * device layer as the program's start does; each test runs on from the screen the program opens.
 */
public abstract class PadTest {

    protected final GamepadStandIn pad = new GamepadStandIn();
    private BluetoothDevice device;

    /** A phone with its shared storage mounted. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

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

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the result the finished activity set back to the activity that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        org.junit.Assert.assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The row view at the position, laying the list out first if nothing has yet. */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }
}

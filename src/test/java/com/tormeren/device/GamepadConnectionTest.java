/*
 * Runs the device layer against a paired GamepadStandIn under Robolectric. Each test pairs a pad
 * named "Apex 2", registers itself on the default EventBus to collect every
 * BluetoothDeviceOperateEvent payload in order, and starts the device provider found by its route.
 * The tests then check the sticky connection state, the writes sent through the remote provider
 * and the frames the pad answers with. Teardown unplugs the pad and clears sticky events, so no
 * connection state carries over into the next test.
 */
package com.tormeren.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.baseProvider.IRemoteProvider;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.device_manager.service.GameScanIntentService;
import com.tormeren.stub.gamepad.GamepadStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad's connection and the game sync as the splash starts them, and frames written through the remote provider
 * answered by the pad.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadConnectionTest {

    private final GamepadStandIn pad = new GamepadStandIn();
    private final List<byte[]> answers = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private BluetoothDevice device;

    @Before
    public void pairAndStart() {
        device = GamepadLink.pair("Apex 2", pad);
        EventBus.getDefault().register(this);
        ((IDeviceManagerProvider) ARouter.getInstance().build("/device/provider").navigation()).start(context);
        // Runs the main looper so that the connection notice posted by GamepadLink's GATT
        // interceptor is delivered before any test body runs.
        idle();
    }

    @After
    public void unplug() {
        GamepadLink.unplug(device);
        // Lets the disconnection callbacks run while the test is still subscribed; removing sticky
        // events afterwards keeps a stale connected state from reaching the next test's sticky
        // subscribers.
        idle();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Subscribe
    public void onFrame(BluetoothDeviceOperateEvent event) {
        answers.add(event.value);
    }

    @Test
    public void startConnectsThePadAndSyncsTheGames() {
        // getNextStartedService hands back the earliest started service not yet taken, so the scan
        // service must be the first service the start launched.
        assertEquals(GameScanIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        BluetoothConnectStateEvent state = EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class);
        assertTrue(state.isConnected());
        assertEquals("apex", state.getDeviceCode());
        assertTrue(DeviceManager.getInstance().isConnected());
        assertEquals(3, DeviceManager.getInstance().getDeviceType());
        assertEquals("1.0.0", state.getFirmwareVersion());

        // Unplugging only posts the disconnection; after idling, the sticky event is a
        // disconnected one and the manager reports no connection.
        GamepadLink.unplug(device);
        idle();
        assertTrue(EventBus.getDefault().getStickyEvent(BluetoothConnectStateEvent.class).isDisconnected());
        assertFalse(DeviceManager.getInstance().isConnected());
    }

    @Test
    public void screenAskingForTheLinkOnEachConnectedStateConnectsOnce() {
        Screen screen = new Screen();
        // Registering a sticky subscriber delivers the current connected state at once, so the
        // screen sends "device_uart_test" during register. A single GATT afterwards shows that
        // this request reused the existing link instead of opening another one.
        EventBus.getDefault().register(screen);
        EventBus.getDefault().unregister(screen);

        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertTrue(DeviceManager.getInstance().isConnected());
    }

    @Test
    public void writtenFramesReachThePadAndItsAnswersComeBack() {
        IRemoteProvider remote = (IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation();
        remote.sendByteArray(context, "remote_action_by_bluetooth_send_byte_array_with_callback", "byte_array",
                frame(7, 0x20, 4, 0x46, 0x50, 2, 10, 20, 30));
        remote.sendByteArray(context, "remote_action_by_bluetooch_send_byte_array", "byte_array", frame(8, 0x2F, 0xFF));
        idle();

        assertEquals(2, pad.getReceived().size());
        assertArrayEquals(bytes(0xAA, 0xCC, 7, 0x7D), answers.get(0));
        byte[] status = answers.get(1);
        assertEquals(20, status.length);
        // The status answer to the second frame echoes 0x2F 0xFF and a zero, then the seven bytes
        // that followed 0x20 in the first frame, so the status reflects the earlier write.
        assertArrayEquals(bytes(0xBB, 0x2F, 0xFF, 0, 4, 0x46, 0x50, 2, 10, 20, 30), java.util.Arrays.copyOf(status, 11));
        assertEquals(GamepadStandIn.checksum(status, 19), status[19]);
    }

    @Test
    public void frameWithBadChecksumIsRefusedForResending() {
        byte[] frame = frame(9, 0x21, 1, 0x46, 0x20, 2, 1, 2, 3);
        frame[19]++;
        ((IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation())
                .sendByteArray(context, "remote_action_by_bluetooch_send_byte_array", "byte_array", frame);
        idle();

        // Masking with 0xFF turns the signed byte back into the range 0 to 255: 0xEE is -18 as a
        // byte and would never equal 238 without the mask. Byte 2 echoes 9, the refused frame's
        // sequence.
        assertEquals(0xEE, answers.get(0)[1] & 0xFF);
        assertEquals(9, answers.get(0)[2]);
    }

    /** As the LED screen does: each connected state it is given asks for the test mode again. */
    public static class Screen {
        @Subscribe(sticky = true)
        public void onEvent(BluetoothConnectStateEvent event) {
            if (event.isConnected()) {
                ((IRemoteProvider) ARouter.getInstance().build("/float/provider").navigation())
                        .sendAction(RuntimeEnvironment.getApplication(), "device_uart_test");
            }
        }
    }

    /** A 20-byte frame: the given leading bytes, sequence in byte 18, checksum in byte 19. */
    private static byte[] frame(int sequence, int... head) {
        byte[] frame = new byte[20];
        for (int i = 0; i < head.length; i++) {
            frame[i] = (byte) head[i];
        }
        // The sequence is written before the checksum so that byte 19 covers it. More than 18 head
        // values would be overwritten by the sequence or checksum, and more than 20 would throw.
        frame[18] = (byte) sequence;
        frame[19] = GamepadStandIn.checksum(frame, 19);
        return frame;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xAA becomes -86, matching the signed bytes
            // the pad returns.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

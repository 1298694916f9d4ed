package com.tormeren.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.tormeren.stub.gamepad.GamepadStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Collections;
import java.util.HashSet;

/**
 * Joins the gamepad stand-in to the framework's Bluetooth as Robolectric shadows it: the pad is a
 * bonded device, and a GATT connection to it offers the stand-in's service, connects, and passes
 * every frame written to the stand-in, whose answers come back as notifications.
 */
public final class GamepadLink {

    public static final String ADDRESS = "00:11:22:33:44:55";

    private GamepadLink() {
    }

    /** Bluetooth on, and the pad bonded under the given name. */
    public static BluetoothDevice pair(String name, GamepadStandIn pad) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            pad.getServices().forEach(shadow::addDiscoverableService);
            shadow.allowCharacteristicNotification(pad.getNotifyCharacteristic());
            shadow.setGattCallback(pad.attach(gatt, shadow.getGattCallback()));
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        });
        return device;
    }

    /** The pad drops its connections (switched off or out of range). */
    public static void unplug(BluetoothDevice device) {
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected()) {
                shadowOf(gatt).notifyDisconnection(ADDRESS);
            }
        }
    }
}

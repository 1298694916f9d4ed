package com.tormeren.stub.gamepad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.tormeren.device.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the gamepad (a device can't be had here). It plays the pad's side of the
 * program's data channel: the GATT service DeviceManager looks for, and the frames the key, macro
 * and LED screens write to it.
 *
 * Frames to the pad are 20 bytes: byte 0 command, byte 18 sequence, byte 19 the low 8 bits of the
 * sum of bytes 0..18. A bad checksum is answered {@code AA EE seq sum}. Writes are acknowledged
 * {@code AA CC seq sum} (4 bytes):
 * <ul>
 * <li>0x32 mode: start of a key configuration (drops the stored one);</li>
 * <li>0x31 n data[16]: packet n of the block being written;</li>
 * <li>0x30 k: the packets since the last 0x30/0x32 become block k (0 = key mapping: a 12-byte
 * name and 4 bytes per binding; 1.. = macros, 128 bytes each);</li>
 * <li>0x33: end of the configuration;</li>
 * <li>0x20 / 0x21 mode speed brightness 2 rgb rgb: apply (stored) / preview an LED effect.</li>
 * </ul>
 * Reads are answered with 20 bytes and no ack:
 * <ul>
 * <li>0x3F k n: {@code BB 30+k n data[16] sum}, packet n of block k as last written (a mapping
 * packet past its end is all 0xFF);</li>
 * <li>0x2F c: {@code BB 2F c 00} then bytes 1..14 of the LED frame last applied (c = 0xFF) or
 * last applied for effect group c (0 gradient, 1 kill, 2 swim, 3 warn), then seq and sum.</li>
 * </ul>
 * The device information service gives the firmware version ("1.0.0" unless set).
 * Key presses are reported in 14 bytes: bit k of bytes 4-5 (little end first) for keys 0..15,
 * byte 8 bits 0/3/4 for MENU(24)/HOME(27)/BACK(28), byte 9 bits 0..3 for M1..M4 (18..21).
 */
public class GamepadStandIn {

    private static final int[] GROUP_MODES = {1, 3, 4, 0};

    private final BluetoothGattService service =
            new BluetoothGattService(DeviceManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(
            DeviceManager.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(
            DeviceManager.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    private final BluetoothGattService deviceInfoService =
            new BluetoothGattService(DeviceManager.DEVICE_INFO_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(
            DeviceManager.FIRMWARE_UUID, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);

    private final Map<Integer, byte[]> blocks = new HashMap<>();
    private final TreeMap<Integer, byte[]> packets = new TreeMap<>();
    private final byte[][] ledGroups = new byte[4][];
    private byte[] ledApplied;
    private int keyMode;
    private final List<byte[]> received = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback host;

    public GamepadStandIn() {
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
                DeviceManager.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCharacteristic);
        service.addCharacteristic(notifyCharacteristic);
        firmware.setValue("1.0.0");
        deviceInfoService.addCharacteristic(firmware);
    }

    /** The pad's GATT services: its data service and the device information (firmware version). */
    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        services.add(deviceInfoService);
        return services;
    }

    public void setFirmwareVersion(String version) {
        firmware.setValue(version);
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    /** Frames written to the pad so far. */
    public List<byte[]> getReceived() {
        return received;
    }

    /** The mode byte of the last key configuration written. */
    public int getKeyMode() {
        return keyMode;
    }

    /**
     * Joins the pad to a connection: returns the callback to install on the connection; it passes
     * everything to the program's callback and answers each frame the program writes.
     */
    public BluetoothGattCallback attach(BluetoothGatt connection, BluetoothGattCallback program) {
        gatt = connection;
        host = program;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                program.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                program.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                program.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                program.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] frame = characteristic.getValue();
                program.onCharacteristicWrite(g, characteristic, status);
                if (characteristic.getUuid().equals(DeviceManager.WRITE_UUID)) {
                    for (byte[] answer : receive(frame)) {
                        send(answer);
                    }
                }
            }
        };
    }

    /** Reports the given keys as held down (no keys: all released). */
    public void pressKeys(int... keyIds) {
        byte[] report = new byte[14];
        for (int key : keyIds) {
            if (key < 16) {
                report[4 + key / 8] |= (byte) (1 << (key % 8));
            } else if (key >= 18 && key <= 21) {
                report[9] |= (byte) (1 << (key - 18));
            } else if (key == 24 || key == 27 || key == 28) {
                report[8] |= (byte) (1 << (key - 24));
            }
        }
        send(report);
    }

    private void send(byte[] data) {
        handler.post(() -> {
            notifyCharacteristic.setValue(data);
            host.onCharacteristicChanged(gatt, notifyCharacteristic, data.clone());
        });
    }

    /** The pad's answers to one frame. */
    public List<byte[]> receive(byte[] frame) {
        received.add(frame.clone());
        List<byte[]> answers = new ArrayList<>();
        if (frame.length != 20) {
            return answers;
        }
        int command = frame[0] & 0xFF;
        byte sequence = frame[18];
        if (checksum(frame, 19) != frame[19]) {
            answers.add(ack(0xEE, sequence));
            return answers;
        }
        switch (command) {
            case 0x3F:
                answers.add(readBlock(frame[1] & 0xFF, frame[2] & 0xFF, sequence));
                return answers;
            case 0x2F:
                answers.add(readLed(frame[1] & 0xFF, sequence));
                return answers;
            case 0x32:
                keyMode = frame[1] & 0xFF;
                blocks.clear();
                packets.clear();
                break;
            case 0x31:
                byte[] data = new byte[16];
                System.arraycopy(frame, 2, data, 0, 16);
                packets.put(frame[1] & 0xFF, data);
                break;
            case 0x30:
                byte[] block = new byte[packets.size() * 16];
                int offset = 0;
                for (byte[] packet : packets.values()) {
                    System.arraycopy(packet, 0, block, offset, 16);
                    offset += 16;
                }
                blocks.put(frame[1] & 0xFF, block);
                packets.clear();
                break;
            case 0x20:
                ledApplied = frame.clone();
                ledGroups[ledGroup(frame[1] & 0xFF)] = ledApplied;
                break;
            case 0x21:
            case 0x33:
                break;
            default:
                return answers;
        }
        answers.add(ack(0xCC, sequence));
        return answers;
    }

    private byte[] readBlock(int index, int packet, byte sequence) {
        byte[] answer = new byte[20];
        answer[0] = (byte) 0xBB;
        answer[1] = (byte) (0x30 + index);
        answer[2] = (byte) packet;
        byte[] block = blocks.get(index);
        for (int i = 0; i < 16; i++) {
            int at = packet * 16 + i;
            if (block != null && at < block.length) {
                answer[3 + i] = block[at];
            } else if (index == 0) {
                answer[3 + i] = (byte) 0xFF;
            }
        }
        answer[19] = checksum(answer, 19);
        return answer;
    }

    private byte[] readLed(int which, byte sequence) {
        byte[] led = which == 0xFF ? ledApplied : which < 4 ? ledGroups[which] : null;
        if (led == null) {
            led = new byte[20];
            led[1] = (byte) GROUP_MODES[which < 4 ? which : 3];
        }
        byte[] answer = new byte[20];
        answer[0] = (byte) 0xBB;
        answer[1] = 0x2F;
        answer[2] = (byte) which;
        System.arraycopy(led, 1, answer, 4, 14);
        answer[18] = sequence;
        answer[19] = checksum(answer, 19);
        return answer;
    }

    private static int ledGroup(int mode) {
        for (int group = 0; group < GROUP_MODES.length; group++) {
            if (GROUP_MODES[group] == mode || (mode == 2 && group == 0)) {
                return group;
            }
        }
        return 3;
    }

    private static byte[] ack(int kind, byte sequence) {
        byte[] ack = {(byte) 0xAA, (byte) kind, sequence, 0};
        ack[3] = checksum(ack, 3);
        return ack;
    }

    /** Low 8 bits of the sum of the first {@code count} bytes. */
    public static byte checksum(byte[] frame, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }
}

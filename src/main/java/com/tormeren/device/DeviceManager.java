/*
 * Holds the single current gamepad link: start picks the first bonded device whose name
 * DeviceCodes recognises, and connect opens a GATT connection to it. The GATT callback then
 * discovers services, enables notifications on the notify characteristic and reads the firmware
 * version if it can. Only after that does onReady store the write characteristic and mark the
 * state ready. Outgoing frames are queued and written one at a time, each write completion sending
 * the next. Every state change posts a sticky BluetoothConnectStateEvent with a copy of
 * deviceInfo, and incoming notification frames are posted as sticky BluetoothDeviceOperateEvent.
 * Public methods and the ready and disconnect handlers synchronize on the instance because GATT
 * callbacks run on a different thread from the callers.
 */
package com.tormeren.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.tormeren.DeviceCodes;
import com.tormeren.data.DeviceInfo;
import com.tormeren.data.event.ActivityQuitEvent;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.BluetoothDeviceOperateEvent;
import com.tormeren.data.event.DeviceModeEvent;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * 当前手柄与它的数据通道（BLE GATT）：连接已配对的手柄，逐帧写入，手柄发来的每一帧以
 * BluetoothDeviceOperateEvent 发出，每次连上或断开发出粘性的 BluetoothConnectStateEvent。
 */
public class DeviceManager {

    /** 手柄的数据服务：写特征收指令帧，通知特征发回应答与按键上报 */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 标准的设备信息服务与其中的固件版本 */
    public static final UUID DEVICE_INFO_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * Created eagerly, so every caller shares one link and one write queue.
     */
    private static final DeviceManager INSTANCE = new DeviceManager();

    /**
     * Replaced by a new object on each connect and reset on disconnect; postState publishes a
     * clone of it, or the object itself if cloning is refused.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Non-null from connectGatt until disconnection, and start and connect treat that as already
     * linked or linking. Callbacks compare their gatt against it to ignore events from a
     * superseded connection.
     */
    private BluetoothGatt gatt;
    /**
     * Set only in onReady, so write returns false until services are discovered and notifications
     * are set up.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Frames waiting to be written; writing is true while one characteristic write is outstanding,
     * because GATT runs only one operation at a time.
     */
    private final Queue<byte[]> pending = new ArrayDeque<>();
    private boolean writing;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isConnected() {
        return deviceInfo.isConnected();
    }

    /** 当前手柄的蓝牙名称，没有手柄时为空串 */
    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    /** 当前手柄的类型（见 DeviceCodes.getDeviceType） */
    public int getDeviceType() {
        return DeviceCodes.getDeviceType(getDeviceName());
    }

    /**
     * 连接第一个已配对且型号已知的手柄。已连接或正在连接时什么也不做（页面收到连上的状态时会再调用这里），
     * 找不到手柄时发出未连接的状态。
     */
    public synchronized void start(Context context) {
        // Any existing gatt, even one still connecting, makes this a no-op.
        if (gatt != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            try {
                // When several gamepads are bonded, the iteration order of the bonded set decides
                // which one is used; getDeviceIdByName returns -1 for names it does not know.
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (DeviceCodes.getDeviceIdByName(device.getName()) != -1) {
                        connect(context, device);
                        return;
                    }
                }
            } catch (SecurityException e) {
                // 没有蓝牙连接权限：保持未连接
            }
        }
        // Reached with no adapter, Bluetooth off, no recognised device or no permission, so a
        // subscriber still gets the current state even though nothing was attempted.
        postState();
    }

    /** 与手柄建立数据通道 */
    public synchronized boolean connect(Context context, BluetoothDevice device) {
        if (gatt != null) {
            // The same MAC address means the requested device already owns the link, so nothing is
            // reconnected.
            if (device.getAddress().equals(deviceInfo.getDeviceMac())) {
                return true;
            }
            // A different device replaces the link: the old gatt is closed here, and clearLink
            // drops the reference so any late callback from it fails the g != gatt checks.
            gatt.close();
            clearLink();
        }
        deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(device.getName());
        // A fresh DeviceInfo takes its mode from the name; -1 means the name fixed none, so the
        // default mode for the device type is used.
        if (deviceInfo.getDeviceMode() == -1) {
            // 名称没有规定模式的手柄按其类型的本地模式
            deviceInfo.setDeviceMode(DeviceCodes.getDeviceMode(DeviceCodes.getDeviceType(device.getName())));
        }
        deviceInfo.setDeviceMac(device.getAddress());
        // State 1 is published before connectGatt so listeners can show connecting at once.
        deviceInfo.setConnectState(1);
        if (deviceInfo.getMappingMode() == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q 起手柄以系统 HID 映射
            deviceInfo.setMappingMode(3);
        }
        postState();
        // autoConnect false makes a direct attempt; the application context lets the link outlive
        // the calling Activity.
        gatt = device.connectGatt(context.getApplicationContext(), false, callback);
        // connectGatt gave no gatt: the state is rolled back to reset and published, and gatt
        // stays null so a later start can retry.
        if (gatt == null) {
            deviceInfo.reset();
            postState();
        }
        return gatt != null;
    }

    /** 当前手柄改用给定的映射模式，并发出新的连接状态 */
    public synchronized void setMappingMode(int mappingMode) {
        // Changes the live deviceInfo even when no device is connected; subscribers learn of it
        // only through the posted state.
        deviceInfo.setMappingMode(mappingMode);
        postState();
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            // Only requests the disconnect; cleanup happens in onDisconnected once the callback
            // reports STATE_DISCONNECTED.
            gatt.disconnect();
        }
    }

    /** 向手柄写一帧；帧按顺序逐个写出。未连接时返回 false */
    public synchronized boolean write(byte[] frame) {
        // Null before onReady and after clearLink, so frames are refused rather than queued while
        // the link is not ready.
        if (writeCharacteristic == null) {
            return false;
        }
        pending.add(frame);
        // Starts the chain only when idle; otherwise onCharacteristicWrite picks this frame up
        // after the current write completes.
        if (!writing) {
            writeNext();
        }
        return true;
    }

    /**
     * Caller must hold the monitor. Takes the head frame; if writeCharacteristic returns false,
     * that frame is dropped and the next one is tried at once. On an empty queue writing becomes
     * false, so the next write call starts a new chain.
     */
    private void writeNext() {
        byte[] frame = pending.poll();
        writing = frame != null;
        if (writing) {
            writeCharacteristic.setValue(frame);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                writeNext();
            }
        }
    }

    /**
     * Forgets the link without closing it; callers close the gatt themselves.
     */
    private void clearLink() {
        gatt = null;
        writeCharacteristic = null;
        pending.clear();
        writing = false;
    }

    private synchronized void onReady(BluetoothGatt g) {
        // A gatt that is no longer current is ignored.
        if (g != gatt) {
            return;
        }
        // onServicesDiscovered already checked that the service and characteristic exist, so these
        // lookups return them.
        writeCharacteristic = g.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
        deviceInfo.setConnectState(2);
        // The ready state is posted before the device mode, so mode listeners run after the state
        // is published.
        postState();
        EventBus.getDefault().post(new DeviceModeEvent(deviceInfo.getDeviceMode()));
    }

    private synchronized void onDisconnected(BluetoothGatt g) {
        // Every disconnected gatt is closed, including superseded ones, before the check for the
        // current link.
        g.close();
        if (g != gatt) {
            return;
        }
        // The current link is lost: the queue is cleared, the info reset and published, and
        // ActivityQuitEvent is posted.
        clearLink();
        deviceInfo.reset();
        postState();
        EventBus.getDefault().post(new ActivityQuitEvent());
    }

    /**
     * Posted sticky, so a page that registers later gets the latest state at once; the clone keeps
     * later changes to deviceInfo out of the held event.
     */
    private void postState() {
        DeviceInfo snapshot;
        try {
            snapshot = deviceInfo.clone();
        } catch (CloneNotSupportedException e) {
            snapshot = deviceInfo;
        }
        EventBus.getDefault().postSticky(new BluetoothConnectStateEvent(snapshot));
    }

    private void onFrame(byte[] value) {
        if (value != null) {
            // The array is cloned so the event keeps its own copy; sticky, so a new subscriber
            // also receives the last frame.
            EventBus.getDefault().postSticky(new BluetoothDeviceOperateEvent(value.clone()));
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Being connected is not yet ready: services must be discovered first. The status
            // argument is not checked here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // A failed discovery or a missing data service or characteristic tears the link down
            // through the same path as a real disconnect.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null
                    || service.getCharacteristic(WRITE_UUID) == null || service.getCharacteristic(NOTIFY_UUID) == null) {
                // 不是带数据服务的手柄
                onDisconnected(g);
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Enabling notification locally is not enough for the device to send; writing
            // ENABLE_NOTIFICATION_VALUE to the client configuration descriptor is. Without that
            // descriptor, the firmware read follows directly.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            if (config == null) {
                readFirmware(g);
            } else {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(config);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Continues to the firmware read whatever the status is and whichever descriptor was
            // written.
            readFirmware(g);
        }

        /** 读固件版本，读不了时直接就绪 */
        private void readFirmware(BluetoothGatt g) {
            BluetoothGattService info = g.getService(DEVICE_INFO_UUID);
            BluetoothGattCharacteristic firmware = info == null ? null : info.getCharacteristic(FIRMWARE_UUID);
            // When no firmware characteristic exists or readCharacteristic returns false, no read
            // callback will follow, so onReady runs directly.
            if (firmware == null || !g.readCharacteristic(firmware)) {
                onReady(g);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The older callback forwards to the overload that takes the value, so both platform
            // forms share one handler.
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // A failed firmware read still reaches onReady and only leaves the version unchanged.
            if (FIRMWARE_UUID.equals(characteristic.getUuid())) {
                if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
                    deviceInfo.setFirmwareVersion(new String(value, StandardCharsets.UTF_8).trim());
                }
                onReady(g);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Each completion, successful or not, sends the next queued frame; completions from a
            // superseded gatt are ignored.
            synchronized (DeviceManager.this) {
                if (g == gatt) {
                    writeNext();
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older form forwards the characteristic's current value; the overload below
            // receives the value directly.
            onFrame(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onFrame(value);
        }
    };
}

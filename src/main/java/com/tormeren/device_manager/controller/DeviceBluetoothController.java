/*
 * Carries out the Bluetooth operations of the device pages: it holds an input-device profile proxy
 * obtained asynchronously, runs BLE scans filtered to recognised gamepad names, and reports
 * outcomes to an attachable view. Bonding uses the public createBond, while bond removal, bond
 * cancellation and the HID connect go through reflection on hidden methods and count as failed if
 * the method is missing or returns anything but true. connect combines the HID connect with
 * DeviceManager's data link, and isDeviceConnected accepts either. The view can be detached at any
 * time, so every report checks it for null.
 */
package com.tormeren.device_manager.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.tormeren.DeviceCodes;
import com.tormeren.device.DeviceManager;
import com.tormeren.flyble.BluetoothContract;
import com.tormeren.flyble.BluetoothDeviceController;

import java.util.ArrayList;
import java.util.List;

/**
 * 手柄的蓝牙操作。手柄作为输入设备（HID）由系统连接，连接与取消配对使用系统隐藏接口（反射）；
 * 连上后由 DeviceManager 建立数据通道。
 */
public class DeviceBluetoothController implements BluetoothDeviceController {

    /** BluetoothProfile.HID_HOST（隐藏常量） */
    private static final int PROFILE_INPUT_DEVICE = 4;

    /**
     * Application context, so the controller holds no Activity.
     */
    private final Context context;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothContract.IView view;
    /**
     * Null until onServiceConnected delivers the proxy; the HID connect returns false until then.
     */
    private BluetoothProfile inputProxy;
    private boolean scanning;
    /**
     * Lets onLeScanGotResult fire only once per scan; startScan resets it.
     */
    private boolean gotResult;
    /**
     * 1 keeps only devices isDfuDevice accepts; any other value keeps only the rest.
     */
    private int scanType;

    private final BluetoothProfile.ServiceListener proxyListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            inputProxy = proxy;
            if (view != null) {
                view.onProxyGot();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            inputProxy = null;
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (view == null) {
                return;
            }
            if (!gotResult) {
                gotResult = true;
                view.onLeScanGotResult();
            }
            boolean dfu = isDfuDevice(device);
            boolean known = DeviceCodes.getDeviceType(device.getName()) != -1;
            // Example: scanType 1 with a DFU-named device gives true == true, so it is shown;
            // scanType 0 with the same device gives false == true, so it is hidden. Devices of
            // unknown type are never shown, and a device can be reported on every advertisement it
            // sends.
            if (known && (scanType == 1) == dfu) {
                view.onDeviceFound(device, result.getRssi());
            }
        }
    };

    public DeviceBluetoothController(Context context, BluetoothContract.IView view) {
        this.context = context == null ? null : context.getApplicationContext();
        attachView(view);
        // The proxy is requested only when both adapter and context exist; onProxyGot tells the
        // view once it arrives.
        if (adapter != null && this.context != null) {
            adapter.getProfileProxy(this.context, proxyListener, PROFILE_INPUT_DEVICE);
        }
    }

    @Override
    public void attachView(BluetoothContract.IView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        // After release the proxy is gone, so the HID connect returns false until a new controller
        // is built.
        stopScan();
        if (adapter != null && inputProxy != null) {
            adapter.closeProfileProxy(PROFILE_INPUT_DEVICE, inputProxy);
        }
        inputProxy = null;
        view = null;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void openBluetooth() {
        // Already on reports opened at once; otherwise the view must ask the user to turn
        // Bluetooth on.
        if (isBluetoothEnabled()) {
            if (view != null) {
                view.onBluetoothOpened();
            }
        } else if (view != null) {
            view.callOpenBluetooth();
        }
    }

    @Override
    public void closeBluetooth() {
        // No adapter, or disable() returning false, is reported as failure; success is not
        // reported here.
        if ((adapter == null || !adapter.disable()) && view != null) {
            view.onBluetoothCloseFailed("无法关闭蓝牙");
        }
    }

    @Override
    public void startScan(int type) {
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // A running scan is stopped first so only one scan uses the callback.
        stopScan();
        scanType = type;
        gotResult = false;
        // An unfiltered scan; filtering happens in onScanResult.
        scanner.startScan(scanCallback);
        scanning = true;
        if (view != null) {
            view.onScanStarted();
        }
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        // scanning is only set after a scanner was found, so the adapter exists here.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (view != null) {
            view.onScanStopped();
        }
    }

    private List<BluetoothDevice> bondedDevices() {
        // A list copy of the bonded set, or an empty list without an adapter.
        return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
    }

    @Override
    public boolean checkDeviceBonded(String deviceName, String deviceAddress) {
        for (BluetoothDevice device : bondedDevices()) {
            // Matches by address or, when a name is given, by exact name; a null address never
            // matches.
            if (device.getAddress().equals(deviceAddress) || (deviceName != null && deviceName.equals(device.getName()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkHasBondedDevice(int deviceType) {
        for (BluetoothDevice device : bondedDevices()) {
            if (DeviceCodes.getDeviceType(device.getName()) == deviceType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeBondByType(int deviceType) {
        boolean removing = false;
        for (BluetoothDevice device : bondedDevices()) {
            if (DeviceCodes.getDeviceType(device.getName()) == deviceType) {
                // The non-short-circuit |= tries every bonded device of the type; the result is
                // true if any removal returned true.
                removing |= removeBond(device);
            }
        }
        return removing;
    }

    @Override
    public BluetoothDevice getBondedDevice(String address) {
        // Gives a device object for any valid address, bonded or not; the adapter must exist.
        return adapter.getRemoteDevice(address);
    }

    @Override
    public boolean removeBond(BluetoothDevice device) {
        // true only means the hidden method returned true; the view is told only then.
        boolean started = invoke(device, "removeBond");
        if (started && view != null) {
            view.onDeviceRemoveBond(device);
        }
        return started;
    }

    @Override
    public boolean isDfuDevice(BluetoothDevice device) {
        return DeviceCodes.isDfuName(device.getName());
    }

    @Override
    public void createBond(BluetoothDevice device) {
        if (view == null) {
            return;
        }
        // true means pairing has started, not that it has finished.
        if (device.createBond()) {
            view.onDeviceBond(device);
        } else {
            view.onDeviceBondFailed(device);
        }
    }

    @Override
    public void cancelBond(BluetoothDevice device) {
        // The result of the hidden call is ignored.
        invoke(device, "cancelBondProcess");
    }

    /** 通过输入设备代理连接手柄，并建立数据通道 */
    @Override
    public boolean connect(BluetoothDevice device) {
        // Both are attempted when possible: the HID connect through the proxy, then
        // DeviceManager's GATT link, because |= evaluates its right side anyway; either succeeding
        // counts.
        boolean started = inputProxy != null && invoke(inputProxy, "connect", device);
        started |= context != null && DeviceManager.getInstance().connect(context, device);
        if (started && view != null) {
            view.onDeviceConnect(device);
        }
        return started;
    }

    @Override
    public boolean isDeviceConnected(BluetoothDevice device) {
        // A connected HID profile counts; otherwise only DeviceManager's connected state with a
        // matching MAC does.
        if (inputProxy != null && inputProxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        DeviceManager manager = DeviceManager.getInstance();
        return manager.isConnected() && device.getAddress().equals(manager.getDeviceInfo().getDeviceMac());
    }

    /**
     * Looks up a public method taking no arguments or one BluetoothDevice. A missing method, an
     * exception inside it or any result other than Boolean true gives false. Example:
     * invoke(device, "removeBond") calls device.removeBond().
     */
    private static boolean invoke(Object target, String method, BluetoothDevice... args) {
        try {
            Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[]{BluetoothDevice.class};
            Object result = target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException | SecurityException e) {
            return false;
        }
    }
}

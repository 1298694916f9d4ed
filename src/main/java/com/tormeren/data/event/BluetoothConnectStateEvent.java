/*
 * Wraps a DeviceInfo together with the time the event was created, and answers connection, mode
 * and driver queries by delegating each one to that DeviceInfo. The setters change the wrapped
 * object in place, so any other holder of the same DeviceInfo sees the change. The event is
 * Parcelable: writeToParcel writes the DeviceInfo and then the timestamp, and the protected Parcel
 * constructor reads them back in that order. Equality and hashing look only at the DeviceInfo,
 * never the timestamp.
 */
package com.tormeren.data.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.TimeUtils;
import com.tormeren.data.DeviceInfo;

import java.util.Objects;

public class BluetoothConnectStateEvent implements Parcelable {

    /**
     * Apart from setDriverConnected, setDriverVersion, setDeviceMode and getDriverVersion, every
     * delegating method dereferences this field without a null check. Only the no-argument
     * constructor guarantees a fresh instance here.
     */
    private DeviceInfo deviceInfo;

    /**
     * Creation time in milliseconds, set by both public constructors and restored from a parcel;
     * equals and hashCode ignore it.
     */
    private long timestamp;

    /**
     * Stores the given DeviceInfo by reference, so later setters on this event change that same
     * object.
     */
    public BluetoothConnectStateEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        timestamp = System.currentTimeMillis();
    }

    public BluetoothConnectStateEvent() {
        deviceInfo = new DeviceInfo();
        timestamp = System.currentTimeMillis();
    }

    /**
     * 蓝牙信息
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 设备ID
     */
    public int getDeviceId() {
        return deviceInfo.getDeviceId();
    }

    /**
     * 设备码
     */
    public String getDeviceCode() {
        return deviceInfo.getDeviceCode();
    }

    /**
     * 获取手柄型号
     */
    public String getProductName() {
        return deviceInfo.getProductName();
    }


    /**
     * 获取设备名称
     */
    public final String getDeviceName() {
        return deviceInfo.getDeviceName();
    }


    /**
     * 连接的设备的蓝牙MAC
     */
    public final String getDeviceMac() {
        return deviceInfo.getDeviceMac();
    }

    /**
     * 获得连接是否断开连接
     *
     * @return 是否断开连接
     */
    public final boolean isDisconnected() {
        return deviceInfo.isDisconnected();
    }

    /**
     * 获得连接是否 正在连接
     *
     * @return 是否 正在连接
     */
    public final boolean isConnecting() {
        return deviceInfo.isConnecting();
    }

    /**
     * 获得连接是否 已经连接
     *
     * @return 是否 已经连接
     */
    public final boolean isConnected() {
        return deviceInfo.isConnected();
    }

    /**
     * 获得连接是否 通过3D驱动连接 过
     *
     * @return 正确  通过3D驱动连接 过
     */
    public final boolean isDriverConnected() {
        return deviceInfo.isDriverConnected();
    }

    /**
     * 设置是否 通过3D驱动连接 过
     *
     * @param driverConnected 否 通过3D驱动连接 过
     */
    public void setDriverConnected(boolean driverConnected) {
        // When there is no DeviceInfo, the call is silently dropped instead of throwing.
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setDriverConnected(driverConnected);
    }

    /**
     * 设置3D驱动 版本号
     *
     * @param driverVersion 3D驱动 版本号
     */
    public void setDriverVersion(String driverVersion) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setDriverVersion(driverVersion);
    }

    /**
     * 获得3D驱动 版本号
     *
     * @return 获得3D驱动 版本号
     */
    public String getDriverVersion() {
        // Returns an empty string when there is no DeviceInfo; otherwise it returns whatever the
        // DeviceInfo holds.
        if (deviceInfo == null) {
            return "";
        }
        return deviceInfo.getDriverVersion();
    }

    /**
     * 获得设备连接模式
     *
     * @return 设备连接模式
     */
    public final int getConnectionMode() {
        return deviceInfo.getConnectionMode();
    }

    /**
     * 获得 设备连接模式 映射方式
     *
     * @return 设备映射方式
     */
    public final int getMappingMode() {
        return deviceInfo.getMappingMode();
    }

    /**
     * 获取固件版本号
     */
    final public String getFirmwareVersion() {
        return deviceInfo.getFirmwareVersion();
    }

    /**
     * Reads the mode held in the DeviceInfo, which setDeviceMode updates in place.
     */
    public final int getDeviceMode() {
        return deviceInfo.getDeviceMode();
    }

    public void setDeviceMode(int deviceMode) {
        if (deviceInfo == null) {
            return;
        }
        deviceInfo.setDeviceMode(deviceMode);
    }

    /**
     * 是否支持自动升级
     */
    public final boolean getSupportAutoDfu() {
        return deviceInfo.isSupportAutoDfu();
    }

    /**
     * 是否是 T模式
     */
    public final boolean isTMode() {
        return deviceInfo.checkIsTMode();
    }

    /**
     * 是否是Android Q模式（ANDROID HIDI 模式）
     */
    final public boolean isAndroidQMode() {
        return deviceInfo.checkIsAndroidQMode();
    }


    /**
     * 是否是IOS Q模式（IOS HIDI 模式）
     */
    final public boolean isIosQMode() {
        return deviceInfo.checkIsIosMode();
    }

    /**
     * 是否是驱动 模式
     */
    public boolean isDriverMode() {
        return deviceInfo.checkIsDriverMode();
    }


    /**
     * 是否是系统 连接
     */
    public final boolean isSystemConnection() {
        return deviceInfo.checkIsSystemConnection();
    }


    /**
     * 是否是半体 设备 适配
     */
    public final boolean isHalfGamePad() {
        return deviceInfo.checkIsHalfGamePad();
    }

    /**
     * 是 否键盘 设备
     */
    public boolean isKeyboard() {
        return deviceInfo.checkIsKeyboard();
    }

    /**
     * 是否是全体 设备 适配
     */
    public boolean isWholeGamePad() {
        return deviceInfo.checkIsWholeGamePad();
    }


    /**
     * 数据 已经准备 好了
     */
    public boolean isDataReady() {
        // True only when the DeviceInfo's data-ready value equals exactly 2; every other value
        // reads as not ready.
        return deviceInfo.getDataReady() == 2;
    }

    /**
     * Reads in the order writeToParcel writes: the DeviceInfo first, then the timestamp, so
     * reordering either side breaks the round trip. DeviceInfo's class loader is passed so that
     * the nested parcelable can be created.
     */
    protected BluetoothConnectStateEvent(Parcel in) {
        deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        timestamp = in.readLong();
    }

    /**
     * Two events are equal when their DeviceInfo objects are equal, whatever their timestamps, so
     * two events made at different times for the same device state compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BluetoothConnectStateEvent that = (BluetoothConnectStateEvent) o;
        return Objects.equals(deviceInfo, that.deviceInfo);
    }

    @Override
    public int hashCode() {
        // Hashes only deviceInfo, to stay consistent with equals.
        return Objects.hash(deviceInfo);
    }

    @Override
    public String toString() {
        // Formats the timestamp through TimeUtils.millis2String rather than printing raw
        // milliseconds.
        return "BluetoothConnectStateEvent{" +
                "deviceInfo=" + deviceInfo +
                "time="+ TimeUtils.millis2String(timestamp)+
                '}';
    }

    /**
     * Rebuilds events through the protected Parcel constructor when the system unparcels them.
     */
    public static final Creator<BluetoothConnectStateEvent> CREATOR = new Creator<BluetoothConnectStateEvent>() {
        @Override
        public BluetoothConnectStateEvent createFromParcel(Parcel in) {
            return new BluetoothConnectStateEvent(in);
        }

        @Override
        public BluetoothConnectStateEvent[] newArray(int size) {
            return new BluetoothConnectStateEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deviceInfo, flags);
        dest.writeLong(timestamp);
    }

    /**
     * Writes the connect state into the wrapped DeviceInfo, which changes it for every holder of
     * that same object.
     */
    public void setConnectState(int connectState) {
        deviceInfo.setConnectState(connectState);
    }
}

/*
 * Holds the identity, connection state and mode flags of one controller, and carries them between
 * Android components through Parcel. Identity fields are derived rather than set one by one: a
 * name or code goes through DeviceCodes lookups to fill deviceCode, deviceId and productName, and
 * setDeviceName also forces some mode fields for certain ids. The check methods only read
 * mappingMode, connectionMode and deviceMode. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order.
 */
package com.tormeren.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormeren.DeviceCodes;
import com.tormeren.driver.DriverUtils;

import java.util.Objects;

public class DeviceInfo implements Parcelable, Cloneable {

  //连接状态
  public static final int DATA_FROM_CONNECT = 0x01;
  //实时数据
  public static final int DATA_FROM_READ_DATA = 0x02;
  private String deviceName = "";
  private String productName = "";
  private String deviceCode = "";
  private int deviceId = -1;
  private String deviceMac = "";
  //0未连接 1连接中 2已连接
  private int connectState = 0;
  private boolean isDriverConnected;
  //连接模式：1系统连接
  private int connectionMode = 1;
  //映射类型 0：驱动，3：Android Q，4：iOS，-1初始值
  private int mappingMode = -1;
  private String firmwareVersion = "";
  //0双手柄模式  1键鼠模式 2单手柄模式
  private int deviceMode = -1;
  private boolean supportAutoDfu;
  //设备的驱动版本
  private String driverVersion;

  /**
   * Starts at 0 from the field default, while reset sets it to -1. It takes part in equals and
   * hashCode.
   */
  private int dataReady;

  /**
   * Derives deviceCode from the name, then deviceId and productName from that code. Unlike
   * setDeviceName, it applies none of the id-based mode overrides, so deviceMode and mappingMode
   * stay -1.
   */
  public DeviceInfo(String deviceName, String deviceMac) {
    this.deviceName = deviceName;
    this.deviceMac = deviceMac;
    deviceCode = DeviceCodes.getDeviceCodeByName(deviceName);
    deviceId = DeviceCodes.getDeviceIdByCode(deviceCode);
    productName = DeviceCodes.getProductName(deviceCode);
  }

  public DeviceInfo() {
  }

  /**
   * Leaves deviceName and deviceMac as empty strings and fills only the identity fields derived
   * from the code.
   */
  public DeviceInfo(String deviceCode) {
    this.deviceCode = deviceCode;
    deviceId = DeviceCodes.getDeviceIdByCode(deviceCode);
    productName = DeviceCodes.getProductName(deviceCode);
  }

  /**
   * Reads fields in the same order writeToParcel writes them, and each boolean travels as one byte
   * where any nonzero value reads as true. A new field must be added at the same position in both
   * methods, or every later field is read misaligned.
   */
  protected DeviceInfo(Parcel in) {
    deviceName = in.readString();
    productName = in.readString();
    deviceCode = in.readString();
    deviceId = in.readInt();
    deviceMac = in.readString();
    connectState = in.readInt();
    isDriverConnected = in.readByte() != 0;
    connectionMode = in.readInt();
    mappingMode = in.readInt();
    firmwareVersion = in.readString();
    deviceMode = in.readInt();
    supportAutoDfu = in.readByte() != 0;
    driverVersion = in.readString();
    dataReady = in.readInt();
  }

  public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
    @Override
    public DeviceInfo createFromParcel(Parcel in) {
      return new DeviceInfo(in);
    }

    @Override
    public DeviceInfo[] newArray(int size) {
      return new DeviceInfo[size];
    }
  };

  public int getDataReady() {
    return dataReady;
  }

  public void setDataReady(int dataReady) {
    this.dataReady = dataReady;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
    // Here the id is looked up by name, whereas the constructors look it up by code.
    this.deviceId = DeviceCodes.getDeviceIdByName(deviceName);
    this.deviceCode = DeviceCodes.getDeviceCodeByName(deviceName);
    this.productName = DeviceCodes.getProductName(deviceCode);

    // Id 7 forces mappingMode 0, deviceMode 0 and no auto DFU, while ids 10, 0 and 8 only force
    // deviceMode to 2. Any other id keeps the deviceMode already set. Calling this after
    // setDeviceMode can therefore overwrite a mode set earlier.
    if (deviceId == 7) {
      mappingMode = 0;
      deviceMode = 0;
      supportAutoDfu = false;
    } else if (deviceId == 10
        || deviceId == 0
        || deviceId == 8) {
      deviceMode = 2;
    }
  }

  public String getDeviceCode() {
    return deviceCode;
  }

  public int getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(int deviceId) {
    this.deviceId = deviceId;
  }

  public String getProductName() {
    return productName;
  }

  public String getDeviceMac() {
    return deviceMac;
  }

  public void setDeviceMac(String deviceMac) {
    this.deviceMac = deviceMac;
  }

  /**
   * A connectState outside 0 to 2 makes all three of these predicates false.
   */
  public boolean isDisconnected() {
    return connectState == 0;
  }

  public boolean isConnecting() {
    return connectState == 1;
  }

  public boolean isConnected() {
    return connectState == 2;
  }

  public void setConnectState(int connectState) {
    this.connectState = connectState;
  }

  public int getConnectState() {
    return connectState;
  }

  public boolean isDriverConnected() {
    return isDriverConnected;
  }

  public void setDriverConnected(boolean driverConnected) {
    isDriverConnected = driverConnected;
  }

  public int getConnectionMode() {
    return connectionMode;
  }

  public void setConnectionMode(int connectionMode) {
    this.connectionMode = connectionMode;
  }

  public int getMappingMode() {
    return mappingMode;
  }

  public void setMappingMode(int mappingMode) {
    this.mappingMode = mappingMode;
  }

  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }


  public int getDeviceMode() {
    return deviceMode;
  }

  /**
   * The default branch covers the initial -1 and any value not listed.
   */
  public String getDeviceModeString() {
    switch (deviceMode) {
      case 0:
        return "双手手柄";
      case 2:
        return "单手手柄";
      case 1:
        return "键鼠";
      default:
        return "未知类型";
    }
  }

  public void setDeviceMode(int deviceMode) {
    this.deviceMode = deviceMode;
  }

  public boolean isSupportAutoDfu() {
    return supportAutoDfu;
  }

  public void setSupportAutoDfu(boolean supportAutoDfu) {
    this.supportAutoDfu = supportAutoDfu;
  }


  public String getDriverVersion() {
    return driverVersion;
  }

  public void setDriverVersion(String driverVersion) {
    this.driverVersion = driverVersion;
  }

  /**
   * True for mapping modes 1, 3 and 4. Driver mode 0 and the initial -1 both give false.
   */
  public Boolean checkIsTMode() {
    return mappingMode == 1 || mappingMode == 3
        || mappingMode == 4;
  }

  public Boolean checkIsDriverMode() {
    return mappingMode == 0;
  }

  public Boolean checkIsAndroidQMode() {
    return mappingMode == 3;
  }

  public Boolean checkIsIosMode() {
    return mappingMode == 4;
  }

  public Boolean checkIsSystemConnection() {
    return connectionMode == 1;
  }

  public Boolean checkIsHalfGamePad() {
    return deviceMode == 2;
  }

  public Boolean checkIsWholeGamePad() {
    return deviceMode == 0;
  }

  public Boolean checkIsKeyboard() {
    return deviceMode == 1;
  }

  /**
   * Only the connection state and dataReady are cleared, so identity, modes and versions keep
   * their values.
   */
  public void reset() {
    this.connectState = 0;
    dataReady = -1;
  }

  @Override
  public DeviceInfo clone() throws CloneNotSupportedException {
    return (DeviceInfo) super.clone();
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceInfo that = (DeviceInfo) o;
    // Compares the identity, state and mode fields but leaves out productName, deviceCode and
    // driverVersion. This matches the field set hashCode uses, so two objects that differ only in
    // those fields are equal and have equal hashes.
    return deviceId == that.deviceId
        && connectState == that.connectState
        && isDriverConnected == that.isDriverConnected
        && connectionMode == that.connectionMode
        && mappingMode == that.mappingMode
        && deviceMode == that.deviceMode
        && supportAutoDfu == that.supportAutoDfu
        && Objects.equals(deviceName, that.deviceName)
        && Objects.equals(deviceMac, that.deviceMac)
        && dataReady == that.dataReady
        && Objects.equals(firmwareVersion, that.firmwareVersion);
  }


  @Override
  public int hashCode() {
    return Objects.hash(deviceName, deviceId, deviceMac, dataReady, connectState,
        isDriverConnected,
        connectionMode, mappingMode, firmwareVersion, deviceMode, supportAutoDfu);
  }


  @Override
  public String toString() {
    return "DeviceInfo{"
        + "deviceName='" + deviceName + '\''
        + ", productName='" + productName + '\''
        + ", deviceCode='" + deviceCode + '\''
        + ", deviceId=" + deviceId
        + ", deviceMac='" + deviceMac + '\''
        + ", connectState=" + connectState
        + ", isDriverConnected=" + isDriverConnected
        + ", connectionMode=" + connectionMode
        + ", mappingMode=" + mappingMode
        + ", firmwareVersion='" + firmwareVersion + '\''
        + ", deviceMode=" + deviceMode
        + ", supportAutoDfu=" + supportAutoDfu
        + ", driverVersion='" + driverVersion + '\''
        + ", dataReady=" + dataReady
        + '}';
  }

  /**
   * 驱动模式，或单手柄且飞映射未激活时，需要激活飞映射
   */
  public boolean checkIsNeedActiveFlymapping() {
    // The expression short-circuits, so DriverUtils is consulted only when mappingMode is not 0
    // and deviceMode is 2. For example, mappingMode 0 returns true whatever deviceMode is, while
    // mappingMode 3 with deviceMode 0 returns false without any call.
    return checkIsDriverMode() || (checkIsHalfGamePad() && !DriverUtils.isFlymappingActivated());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order is the format the Parcel constructor reads back, so the two methods must
    // change together.
    dest.writeString(deviceName);
    dest.writeString(productName);
    dest.writeString(deviceCode);
    dest.writeInt(deviceId);
    dest.writeString(deviceMac);
    dest.writeInt(connectState);
    dest.writeByte((byte) (isDriverConnected ? 1 : 0));
    dest.writeInt(connectionMode);
    dest.writeInt(mappingMode);
    dest.writeString(firmwareVersion);
    dest.writeInt(deviceMode);
    dest.writeByte((byte) (supportAutoDfu ? 1 : 0));
    dest.writeString(driverVersion);
    dest.writeInt(dataReady);
  }

  /**
   * 填充模拟器的设备信息
   */
  public void setDeviceInfoForEmulator() {
    // Assigns the identity and mode fields directly instead of calling setDeviceName, so no
    // name-based lookup or id override runs. productName is the only value still looked up, from
    // the fixed code. connectState, isDriverConnected, driverVersion and dataReady are left
    // untouched.
    connectionMode = 1;
    deviceName = "Sample Emulator Gamepad";
    deviceMac = "00:00:00:00:00:00";
    deviceMode = 0;
    firmwareVersion = "9.9.9.9";
    mappingMode = 0;
    supportAutoDfu = true;
    deviceId = 3;
    deviceCode = "emulator";
    productName = DeviceCodes.getProductName(deviceCode);
  }
}

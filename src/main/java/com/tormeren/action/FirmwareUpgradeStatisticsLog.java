package com.tormeren.action;

import android.os.Parcel;

/**
 * The result of a firmware upgrade: the device, the version it had and the one it was to get,
 * and the error of a failed upgrade (progress, step and Bluetooth state go in the extras).
 */
public class FirmwareUpgradeStatisticsLog extends LogAction {

    private String deviceName;
    private String deviceAddress;
    private String currentVersion;
    private String targetVersion;
    private String errorMessage;

    public FirmwareUpgradeStatisticsLog() {
    }

    protected FirmwareUpgradeStatisticsLog(Parcel in) {
        super(in);
        deviceName = in.readString();
        deviceAddress = in.readString();
        currentVersion = in.readString();
        targetVersion = in.readString();
        errorMessage = in.readString();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeString(currentVersion);
        dest.writeString(targetVersion);
        dest.writeString(errorMessage);
    }

    public static final Creator<FirmwareUpgradeStatisticsLog> CREATOR = new Creator<FirmwareUpgradeStatisticsLog>() {
        @Override
        public FirmwareUpgradeStatisticsLog createFromParcel(Parcel in) {
            return new FirmwareUpgradeStatisticsLog(in);
        }

        @Override
        public FirmwareUpgradeStatisticsLog[] newArray(int size) {
            return new FirmwareUpgradeStatisticsLog[size];
        }
    };
}

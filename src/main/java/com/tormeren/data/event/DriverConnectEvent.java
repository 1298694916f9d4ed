/*
 * A Parcelable event holding whether a connection came through the driver, along with the driver's
 * version number. writeToParcel and the Parcel constructor must handle the two fields in the same
 * order: the flag first as one byte, then the version as an int.
 */
package com.tormeren.data.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverConnectEvent implements Parcelable {


    /**
     * 是否是通过 驱动连上的
     */
    public boolean connectByDriver;

    /**
     * 驱动的 版本
     */
    public int driverVersion;


    public boolean isConnectByDriver() {
        return connectByDriver;
    }

    public void setConnectByDriver(boolean connectByDriver) {
        this.connectByDriver = connectByDriver;
    }

    public int getDriverVersion() {
        return driverVersion;
    }

    public void setDriverVersion(int driverVersion) {
        this.driverVersion = driverVersion;
    }

    @Override
    public String toString() {
        return "DriverConnectEvent{" +
                "connectByDriver=" + connectByDriver +
                ", driverVersion=" + driverVersion +
                '}';
    }

    /**
     * Leaves connectByDriver false and driverVersion 0 until the setters or the public fields
     * assign them.
     */
    public DriverConnectEvent() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as a byte, with true written as 1 and false as 0.
        dest.writeByte(this.connectByDriver ? (byte) 1 : (byte) 0);
        dest.writeInt(this.driverVersion);
    }

    protected DriverConnectEvent(Parcel in) {
        // Any nonzero byte reads back as true, so the 1 written by writeToParcel round-trips to
        // true and the 0 to false.
        this.connectByDriver = in.readByte() != 0;
        this.driverVersion = in.readInt();
    }

    public static final Parcelable.Creator<DriverConnectEvent> CREATOR = new Parcelable.Creator<DriverConnectEvent>() {
        @Override
        public DriverConnectEvent createFromParcel(Parcel source) {
            return new DriverConnectEvent(source);
        }

        @Override
        public DriverConnectEvent[] newArray(int size) {
            return new DriverConnectEvent[size];
        }
    };
}

/*
 * Carries one installed game between Android components as a Parcelable, together with its
 * selection flag.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed game as the device screens list it; type picks the item layout (1 or 2).
 */
public class LocalGameBean implements Parcelable {

    public int type;

    public String name;

    public String packageName;

    public boolean selected;

    public LocalGameBean() {
    }

    protected LocalGameBean(Parcel in) {
        type = in.readInt();
        name = in.readString();
        packageName = in.readString();
        // selected travels as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<LocalGameBean> CREATOR = new Creator<LocalGameBean>() {
        @Override
        public LocalGameBean createFromParcel(Parcel in) {
            return new LocalGameBean(in);
        }

        @Override
        public LocalGameBean[] newArray(int size) {
            return new LocalGameBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order type, name, packageName, selected, which is the order
        // the Parcel constructor reads them.
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

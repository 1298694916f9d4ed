/*
 * Holds one splash ad as read from the server and where its picture was saved on the phone, and
 * moves between Android components as a Parcelable whose write and read steps mirror each other
 * field by field.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * The splash ad: image is its picture on the server, localPath the downloaded copy; type and
 * data say what a tap opens.
 */
public class AdvertiseBean implements Parcelable {

    private int id;
    private int type;
    private String data;
    private int has_logo;
    private String image;
    private String localPath;

    /** Valid once its picture has been downloaded. */
    public boolean isValid() {
        // Both checks are needed, because a path set earlier can point at a file that has since
        // been removed, and that makes the ad invalid again.
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    public int getAdvertiseId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getHasLogo() {
        return has_logo;
    }

    public String getImage() {
        return image;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Set once the picture has been downloaded; isValid depends on this path.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, type, data, has_logo, image, localPath, and the Parcel constructor
        // reads in that same order; a change made in only one place makes later fields read the
        // wrong values.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(data);
        dest.writeInt(has_logo);
        dest.writeString(image);
        dest.writeString(localPath);
    }

    public AdvertiseBean() {
    }

    protected AdvertiseBean(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        data = in.readString();
        has_logo = in.readInt();
        image = in.readString();
        localPath = in.readString();
    }

    public static final Creator<AdvertiseBean> CREATOR = new Creator<AdvertiseBean>() {
        @Override
        public AdvertiseBean createFromParcel(Parcel source) {
            return new AdvertiseBean(source);
        }

        @Override
        public AdvertiseBean[] newArray(int size) {
            return new AdvertiseBean[size];
        }
    };
}

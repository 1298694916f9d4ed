package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image or video of an article: path is the local file before upload, url the uploaded one;
 * videoCover is a video's cover image. Sent to the server as JSON in the image list.
 */
public class ContentAddBean extends BaseAddBean implements Parcelable, Serializable {

    public boolean video;

    public String videoCover;

    public String url;

    public String path;

    public int width;

    public int height;

    public ContentAddBean() {
    }

    protected ContentAddBean(Parcel in) {
        video = in.readByte() != 0;
        videoCover = in.readString();
        url = in.readString();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ContentAddBean> CREATOR = new Creator<ContentAddBean>() {
        @Override
        public ContentAddBean createFromParcel(Parcel in) {
            return new ContentAddBean(in);
        }

        @Override
        public ContentAddBean[] newArray(int size) {
            return new ContentAddBean[size];
        }
    };

    @Override
    public int getType() {
        return TYPE_CONTENT;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeString(videoCover);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.tormeren.base.R;

import java.io.Serializable;

/**
 * The key config shared with an article: the game (pkgname, gameName), the gamepad it was made
 * on and its device type (version: 1 whole gamepad, 2 keyboard and mouse, 3 half gamepad), and
 * the config file to download (url).
 */
public class CfgInfoBean implements Parcelable, Serializable {

    private String title;
    private String url;
    private int version;
    private String gamepad;
    private String modelName;
    private String gameName;
    private String pkgname;
    private int downnum;

    public CfgInfoBean() {
    }

    protected CfgInfoBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        version = in.readInt();
        gamepad = in.readString();
        modelName = in.readString();
        gameName = in.readString();
        pkgname = in.readString();
        downnum = in.readInt();
    }

    public static final Creator<CfgInfoBean> CREATOR = new Creator<CfgInfoBean>() {
        @Override
        public CfgInfoBean createFromParcel(Parcel in) {
            return new CfgInfoBean(in);
        }

        @Override
        public CfgInfoBean[] newArray(int size) {
            return new CfgInfoBean[size];
        }
    };

    /**
     * Server device type (1 whole, 2 keyboard and mouse, 3 half) to the local device mode
     * (0 whole, 1 keyboard and mouse, 2 half).
     */
    public static int convertNetDeviceTypeToLocal(int netType) {
        switch (netType) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The mark of a local device mode.
     */
    @DrawableRes
    public static int getConfigDeviceMark(int localType) {
        switch (localType) {
            case 1:
                return R.drawable.community_device_gamepad_keyboard;
            case 2:
                return R.drawable.community_device_gamepad_half;
            default:
                return R.drawable.community_device_gamepad_whole;
        }
    }

    /**
     * The local config list this config goes into: 1 gamepad, 2 keyboard and mouse (keydMos),
     * 3 half gamepad (v1).
     */
    public int convertVersionToCloudLocal() {
        return version == 2 || version == 3 ? version : 1;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getGamepad() {
        return gamepad;
    }

    public String getModelName() {
        return modelName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgname() {
        return pkgname;
    }

    public int getDownnum() {
        return downnum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(version);
        dest.writeString(gamepad);
        dest.writeString(modelName);
        dest.writeString(gameName);
        dest.writeString(pkgname);
        dest.writeInt(downnum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CfgInfoBean{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", version=" + version +
                ", gamepad='" + gamepad + '\'' +
                ", modelName='" + modelName + '\'' +
                ", gameName='" + gameName + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", downnum=" + downnum +
                '}';
    }
}

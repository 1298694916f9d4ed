package com.tormeren.action;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics record: the event, when it happened, the app version that reported it, and
 * named extras. StatisticsService receives it as the extra "statistics_data" and queues it
 * until it is sent.
 */
public class LogAction implements Parcelable {

    private String event;
    private long time;
    private String appVersion;
    private final Map<String, String> extras = new LinkedHashMap<>();

    public LogAction() {
    }

    protected LogAction(Parcel in) {
        event = in.readString();
        time = in.readLong();
        appVersion = in.readString();
        for (int i = in.readInt(); i > 0; i--) {
            extras.put(in.readString(), in.readString());
        }
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeLong(time);
        dest.writeString(appVersion);
        dest.writeInt(extras.size());
        for (Map.Entry<String, String> e : extras.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogAction> CREATOR = new Creator<LogAction>() {
        @Override
        public LogAction createFromParcel(Parcel in) {
            return new LogAction(in);
        }

        @Override
        public LogAction[] newArray(int size) {
            return new LogAction[size];
        }
    };
}

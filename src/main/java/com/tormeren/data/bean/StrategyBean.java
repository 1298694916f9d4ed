/*
 * Lets a strategy travel with a parcelled article, though the class holds no fields of its own.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The usage strategy an article belongs to, carried along when the article is parcelled.
 */
public class StrategyBean implements Parcelable, Serializable {

    public StrategyBean() {
    }

    protected StrategyBean(Parcel in) {
    }

    public static final Creator<StrategyBean> CREATOR = new Creator<StrategyBean>() {
        @Override
        public StrategyBean createFromParcel(Parcel in) {
            return new StrategyBean(in);
        }

        @Override
        public StrategyBean[] newArray(int size) {
            return new StrategyBean[size];
        }
    };

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing; any field added later
     * must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

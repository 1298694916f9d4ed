/*
 * Game channel record, read by Gson from "pkgname" and stored by ObjectBox under idDB.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

public class GameChannelBean {
    public long idDB;

    @SerializedName("pkgname")
    public String packageName;
}

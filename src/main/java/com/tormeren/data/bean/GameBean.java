package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A game as the server lists it and, stored in ObjectBox, a supported game installed on this
 * phone: idDB is the local row key, id the server key. installed, updateAble and lastOperateTime
 * are kept by the game scan.
 */
public class GameBean {

    public long idDB;

    public String id;

    public String title;

    @SerializedName("pkgname")
    public String packageName;

    public String thumb;

    public String version;

    @SerializedName("myversion")
    public int versionCode;

    public int star;

    public String description;

    public String link;

    public String size;

    public List<String> category;

    /** The server's id of the game's category (read from the server, not stored locally). */
    public String cateid;

    public List<String> pattern;

    public boolean installed;

    public boolean updateAble;

    public long lastOperateTime;
}

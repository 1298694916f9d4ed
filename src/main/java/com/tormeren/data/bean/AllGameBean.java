/*
 * Holds one game record that Gson fills from JSON and that ObjectBox stores as an entity keyed by
 * idDB. The @SerializedName keys map JSON names to fields, for example "myversion" to versionCode.
 * The companion AllGameBean_ and AllGameBeanCursor classes read these public fields directly when
 * they write a record. convertGameBean copies the shared display fields onto a GameBean.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllGameBean implements Serializable{

    /**
     * Database key read by AllGameBean_'s id getter. The cursor's put method writes the stored key
     * back into this field.
     */
    public long idDB;

    public String id;

    public String title;

    @SerializedName("pkgname")
    public String packageName;

    @SerializedName("update_time")
    public long updateTime;

    public String thumb;

    public String version;

    @SerializedName("myversion")
    public int versionCode;

    public int star;

    public String description;

    public String link;

    public String size;

    public String log;

    public List<String> category;

    public List<String> pattern;

    public boolean updateAble;

    /**
     * Writes into the GameBean passed in and returns that same instance, not a new one, so a null
     * argument throws at the first assignment. idDB, packageName, updateTime, log and updateAble
     * are not copied. The category and pattern lists are shared by reference with this bean.
     */
    public GameBean convertGameBean(GameBean bean) {
        GameBean gameBean = bean;
        gameBean.id = id;
        gameBean.title = title;
        gameBean.thumb = thumb;
        gameBean.version = version;
        gameBean.versionCode = versionCode;
        gameBean.star = star;
        gameBean.description = description;
        gameBean.link = link;
        gameBean.size = size;
        gameBean.category = category;
        gameBean.pattern = pattern;
        return gameBean;
    }

    @Override
    public String toString() {
        return "AllGameBean{" +
                "idDB=" + idDB +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                ", thumb='" + thumb + '\'' +
                ", version='" + version + '\'' +
                ", versionCode=" + versionCode +
                ", star=" + star +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", size='" + size + '\'' +
                ", log='" + log + '\'' +
                ", category=" + category +
                ", pattern=" + pattern +
                ", updateAble=" + updateAble +
                '}';
    }
}

/*
 * Search history entry: a keyword read by Gson from "keyword", and a timestamp, stored by
 * ObjectBox under id.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

public class LocalCommunitySearchHistoryBean {
    /**
     * The cursor sets this key on put; 0 means not yet stored.
     */
    public long id;

    @SerializedName("keyword")
    public String keyword;

    public long timestamp;

    @Override
    public String toString() {
        return "LocalCommunitySearchHistoryBean{" +
                "id=" + id +
                ", keyword='" + keyword + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}

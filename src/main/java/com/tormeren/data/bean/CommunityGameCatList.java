/*
 * Wraps the category list that Gson fills from the JSON key strategyList.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommunityGameCatList {
    @SerializedName("strategyList")
    public List<CommunityGameCat> gameCatList;
}

/*
 * Groups the banner list and the top-news list for one screen. Gson fills topNewsList from the
 * JSON key "toplineList" and bannerList from its own field name. Each nested class is a plain
 * public-field record with an id, a title and a link.
 */
package com.tormeren.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerAndTopNewsAndNotice {

    /**
     * banner数据集合
     */
    public List<BannerBean> bannerList;

    /**
     * 通知数据集合
     */
    @SerializedName("toplineList")
    public List<TopNewsBean> topNewsList;

    @Override
    public String toString() {
        return "BannerAndTopNewsAndNotice{" +
                "bannerList=" + bannerList +
                ", topNewsList=" + topNewsList +
                '}';
    }

    /**
     * One banner entry. type is compared with TYPE_WEB (1) or TYPE_GAME_DETAIL (2), and gameId
     * goes with the game-detail case. Its toString leaves out type and gameId.
     */
    public static class BannerBean {
        /***
         * 网页
         */
        public static final int TYPE_WEB = 1;

        /***
         * 游戏详情
         */
        public static final int TYPE_GAME_DETAIL = 2;

        public int id;
        public String title;
        public String pic;
        public String link;
        public int type;
        public String gameId;

        @Override
        public String toString() {
            return "BannerBean{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", pic='" + pic + '\'' +
                    ", link='" + link + '\'' +
                    '}';
        }
    }

    /**
     * One headline entry: an id, a title and a link to open.
     */
    public static class TopNewsBean {
        public int id;
        public String title;
        public String link;

        @Override
        public String toString() {
            return "TopNewsBean{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    '}';
        }
    }
}

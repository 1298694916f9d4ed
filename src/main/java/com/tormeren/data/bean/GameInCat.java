/*
 * One page of games within a category, with paging counts, the category's name and id, and the
 * GameBean list.
 */
package com.tormeren.data.bean;

import java.util.List;

public class GameInCat {
    public int total;
    public int total_page;
    public int cur_page;
    public String catename;
    public int cateid;
    public List<GameBean> list;

    /**
     * list prints through its own toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "GameInCat{" +
                "total=" + total +
                ", total_page=" + total_page +
                ", cur_page=" + cur_page +
                ", catename='" + catename + '\'' +
                ", cateid=" + cateid +
                ", list=" + list +
                '}';
    }
}

/*
 * Holds one page of search results as GameBean entries plus paging counters; toString labels
 * cur_page as current_page in its output.
 */
package com.tormeren.data.bean;

import java.util.List;

public class SearchBean {
    public int total_page;
    public int cur_page;
    public int total;
    public List<GameBean> list;

    @Override
    public String toString() {
        return "SearchBean{" +
                "total_page=" + total_page +
                ", current_page=" + cur_page +
                ", total=" + total +
                ", list=" + list +
                '}';
    }
}

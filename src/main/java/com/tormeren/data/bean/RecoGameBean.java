/*
 * Holds one page of recommended game entries together with the paging counters that place that
 * page within the whole result set.
 */
package com.tormeren.data.bean;

import java.util.List;

public class RecoGameBean {
    public int total;
    public int total_page;
    public int cur_page;
    public List<RecoGameEntity> datalist;

    @Override
    public String toString() {
        return "RecoGameBean{" +
                "total=" + total +
                ", total_page=" + total_page +
                ", cur_page=" + cur_page +
                ", list=" + datalist +
                '}';
    }
}

package com.tormeren.baseProvider;

import android.content.Context;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 统计模块入口（路由 "/statistics/provider"）：把统计请求交给 StatisticsService。
 * 各 key 是 Intent extra 的名字。
 */
public interface IStatisticsProvider extends IProvider {

    /** 记录一条类型为 val 的统计 data；onlySave 时只保存，不上传 */
    void sendStatistics(Context context, String action, String key, int val, String dataKey, Parcelable data,
                        String statisticsOnlySaveKey, boolean statisticsOnlySave);

    /** 上传所有已保存的统计 */
    void sendStatistics(Context context, String action, String statisticsOnlySaveKey, boolean statisticsOnlySave);
}

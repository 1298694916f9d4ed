/*
 * Callbacks through which the community home presenter hands the view each loaded page or error,
 * flagged by whether it was page 1.
 */
package com.tormeren.community.ui.main;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * 社区首页: 数据加载的回调
 */
public interface CommunityTopicContract {

    interface View {
        <T extends IFlexible> void onDataLoaded(boolean refresh, List<T> items);

        void onLoadError(boolean refresh, Throwable throwable);
    }
}

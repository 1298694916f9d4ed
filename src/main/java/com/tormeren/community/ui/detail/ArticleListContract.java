/*
 * Links a section tab's article list to its presenter: the presenter loads one page and answers
 * with either the built items or the error, each tagged with whether it was a refresh.
 */
package com.tormeren.community.ui.detail;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * 版块里一个标签页的文章列表
 */
public interface ArticleListContract {

    interface View {
        <T extends IFlexible> void onArticlesLoaded(boolean refresh, List<T> items);

        void onArticlesLoadFailed(boolean refresh, Throwable e);
    }

    interface Presenter {
        void loadArticles(int type, int strategyId, int tabId, int page, int size);
    }
}

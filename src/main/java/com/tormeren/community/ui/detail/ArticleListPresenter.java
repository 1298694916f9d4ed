/*
 * Loads one page of a section tab's articles and turns them into list items through ArticleItems
 * before handing them to the view.
 */
package com.tormeren.community.ui.detail;

import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.ui.main.ArticleItems;

/**
 * 按页读取一个标签页的文章; 第 1 页为刷新
 */
public class ArticleListPresenter implements ArticleListContract.Presenter {

    private final ArticleListContract.View view;

    public ArticleListPresenter(ArticleListContract.View view) {
        this.view = view;
    }

    @Override
    public void loadArticles(int type, int strategyId, int tabId, int page, int size) {
        // Page 1 is reported as a refresh and every other page as not; the same flag goes to both
        // callbacks.
        boolean refresh = page == 1;
        // Items are built inside the chain, before the scheduler transformer, and the view gets
        // either the items or the error, never both.
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .getArticles(type, strategyId, tabId, page, size)
                .compose(NetSchedulers.extractData())
                .map(ArticleItems::of)
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(items -> view.onArticlesLoaded(refresh, items), e -> view.onArticlesLoadFailed(refresh, e));
    }
}

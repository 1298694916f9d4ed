/*
 * Loads one article through the API and hands the result or the error message to the view.
 */
package com.tormeren.community.ui.article.user;

import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.ArticleBean;

/**
 * 从服务器读取帖子详情
 */
public class UserArticlePresenter implements UserArticleContract.Presenter {

    private final UserArticleContract.View view;

    public UserArticlePresenter(UserArticleContract.View view) {
        this.view = view;
    }

    @Override
    public void loadArticle(String communityMessageId, String messageId, String deviceId) {
        // Order matters: extractData turns a non-zero code into an ApiException and unwraps data,
        // commonTransformer then maps only HTTP errors to an ApiException carrying the status and
        // passes other errors through, and the schedulers step comes last. Null data makes RxJava
        // 2's map fail with a NullPointerException, which reaches onFailure with the generic
        // network message.
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .getArticleDetail(communityMessageId, messageId, deviceId)
                .compose(NetSchedulers.extractData())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<ArticleBean>() {
                    @Override
                    public void onSuccess(ArticleBean article) {
                        view.showArticleDetail(article);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Only the message is shown: for an ApiException it is the server's or
                        // HTTP message, for any other error the generic network text.
                        view.showArticleError(msg);
                    }
                });
    }
}

/*
 * Pairs the article screen with its loader: loadArticle answers through showArticleDetail on
 * success or showArticleError on failure.
 */
package com.tormeren.community.ui.article.user;

import com.tormeren.data.bean.ArticleBean;

/**
 * 用户帖子详情
 */
public interface UserArticleContract {

    interface View {
        void showArticleDetail(ArticleBean article);

        void showArticleError(String message);
    }

    interface Presenter {
        void loadArticle(String communityMessageId, String messageId, String deviceId);
    }
}

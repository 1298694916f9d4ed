/*
 * Picks a list item type for each article: a config item when it carries config info, an image
 * item when it has a non-empty image or video file, and a text-only item otherwise.
 */
package com.tormeren.community.ui.main;

import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.ArticleWithImageItem;
import com.tormeren.community.ui.main.item.ArticleWithoutImageItem;
import com.tormeren.data.bean.ArticleBean;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章转列表项: 配置帖、带图(或视频)帖、纯文字帖
 */
public final class ArticleItems {

    private ArticleItems() {
    }

    public static IFlexible of(ArticleBean article) {
        // Config info wins over media: an article with both becomes a config item.
        if (article.getCfgInfo() != null) {
            return new ArticleWithConfigItem(article);
        }
        boolean hasMedia = (article.getImage() != null && !article.getImage().isEmpty())
                || (article.getVideo_file() != null && !article.getVideo_file().isEmpty());
        return hasMedia ? new ArticleWithImageItem(article) : new ArticleWithoutImageItem(article);
    }

    public static List<IFlexible> of(List<ArticleBean> articles) {
        List<IFlexible> items = new ArrayList<>();
        // A null list yields an empty item list rather than an error.
        if (articles != null) {
            for (ArticleBean article : articles) {
                items.add(of(article));
            }
        }
        return items;
    }
}

/*
 * Reads the article id, source and type from the intent, picks the config view or the user article
 * fragment, and adds it once with its class name as the tag. The tag check runs on every onCreate,
 * so a recreated activity keeps the fragment the FragmentManager restored, adds no second copy and
 * reports no second view.
 */
package com.tormeren.community.ui.article.user;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;
import com.tormeren.community.ui.config.ConfigViewFragment;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.report.EventReporter;

/**
 * 帖子详情页: 按 community_message_id 显示一篇用户帖子; 设备帮助帖 (类型 0) 按 device_id 读取, 配置帖 (类型 2) 显示配置页
 */
@Route(path = "/community/article")
public class UserArticleActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String articleId = intent.getStringExtra("community_message_id");
        String source = intent.getStringExtra("comment_article_source");
        // A missing type defaults to -1, which is not the config type, so the user article
        // fragment is chosen.
        boolean config = intent.getIntExtra("community_message_type", -1) == ArticleBean.TYPE_USER_CONFIG;
        String tag = (config ? ConfigViewFragment.class : UserArticleFragment.class).getSimpleName();
        if (findFragmentByTag(tag) == null) {
            // Reported only when the fragment is added for the first time, passing 2 for a config
            // post and 1 otherwise.
            EventReporter.report(this, articleId, config ? 2 : 1, source, "浏览");
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), config
                    ? ConfigViewFragment.newInstanceFromIds(articleId, intent.getStringExtra("message_id"), source)
                    : UserArticleFragment.newInstance(articleId, intent.getStringExtra("message_id"), source, intent.getStringExtra("device_id")), tag, R.id.fl_container);
        }
    }
}

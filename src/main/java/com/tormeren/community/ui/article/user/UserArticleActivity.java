package com.tormeren.community.ui.article.user;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;
import com.tormeren.report.EventReporter;

/**
 * 帖子详情页: 按 community_message_id 显示一篇用户帖子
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
        String tag = UserArticleFragment.class.getSimpleName();
        if (findFragmentByTag(tag) == null) {
            EventReporter.report(this, articleId, 1, source, "浏览");
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(),
                    UserArticleFragment.newInstance(articleId, intent.getStringExtra("message_id"), source), tag, R.id.fl_container);
        }
    }
}

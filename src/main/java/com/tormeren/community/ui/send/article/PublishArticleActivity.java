/*
 * Opens the article-publishing screen at /community/publish_article. It fills strategyId and
 * article from the router extras, sets the toolbar title, and puts a PublishArticleFragment built
 * from those two values into fl_container.
 */
package com.tormeren.community.ui.send.article;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FragmentUtils;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleBean;

@Route(path = "/community/publish_article")
public class PublishArticleActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_with_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the fragment is built, or newInstance would get 0 and null
        // instead of the launch values.
        ARouter.getInstance().inject(this);
        initToolbar();
        titleView.setText(R.string.title_publish_article);
        Fragment communitySendFragment = findFragmentByTag(PublishArticleFragment.class.getSimpleName());
        // A fragment already found by tag is reused as is. replace runs in both cases, so
        // fl_container always ends up holding exactly this fragment.
        if (communitySendFragment == null) {
            communitySendFragment = PublishArticleFragment.newInstance(strategyId, article);
        }
        FragmentUtils.replace(getSupportFragmentManager(), communitySendFragment, R.id.fl_container);
    }

    /**
     * Both fields are package-private so the injector in this package can write them; strategyId
     * stays 0 when no extra is given.
     */
    int strategyId;
    ArticleBean article;
}

/*
 * Hosts the config post screen. It takes a post, a message id and a source tag from the launching
 * Intent, reports a view event, and places a ConfigViewFragment built from them into fl_container.
 * It closes itself when the Intent or the post is missing.
 */
package com.tormeren.community.ui.config;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.report.EventReporter;

@Route(path = "/community/article_config")
public class ConfigViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            ArticleBean article = intent.getParcelableExtra("article_info");
            String messageId = intent.getStringExtra("message_id");
            String commentArticleSource = intent.getStringExtra("comment_article_source");
            if (article != null) {
                //埋点：进入贴子
                EventReporter.report(this, article.getId(), 2, commentArticleSource, "浏览");
                // Looks up the fragment by tag first, so when the activity is recreated the
                // fragment the FragmentManager restored is reused instead of stacking a second
                // copy in fl_container.
                Fragment fragment = findFragmentByTag(ConfigViewFragment.class.getSimpleName());
                if (null == fragment) {
                    fragment = ConfigViewFragment.newInstanceWithArticle(article, messageId,commentArticleSource);
                    ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ConfigViewFragment.class.getSimpleName(), R.id.fl_container);
                }
            } else finishPage();
        } else finishPage();
    }

}

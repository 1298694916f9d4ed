/*
 * Searches community articles by keyword and keeps the search history in a local ObjectBox box. A
 * search, typed or picked from the history, first stores the keyword with the current time and
 * rebuilds the history rows, then fetches page 1 of matching articles into the list. Tapping a
 * result opens its article through the router. Recommended games are fetched once in onCreate into
 * their own view.
 */
package com.tormeren.community.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.api.GameApi;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityMyZanMessageAdapter;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.LocalCommunitySearchHistoryBean;
import com.tormeren.data.bean.LocalCommunitySearchHistoryBean_;
import com.tormeren.game.view.SearchRecoView;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

/**
 * 社区搜索: 按关键字搜索文章, 搜索历史存在本地 (点一条历史再搜一次), 下方推荐游戏
 */
@Route(path = "/community/search")
public class CommunitySearchActivity extends BaseActivity {

    private EditText keywordView;
    private LinearLayout historyLayout;
    /**
     * Changed only in place by showArticles, so the list handed to the adapter and the one the
     * click handler indexes remain one object.
     */
    private final List<ArticleBean> articles = new ArrayList<>();
    private CommunityMyZanMessageAdapter adapter;
    private Box<LocalCommunitySearchHistoryBean> historyBox;

    @Override
    protected int getLayoutId() {
        return R.layout.community_activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywordView = findViewById(R.id.et_keyword);
        historyLayout = findViewById(R.id.ll_history);
        // The keyword is trimmed, so input of only spaces counts as empty.
        findViewById(R.id.tv_search).setOnClickListener(v -> search(keywordView.getText().toString().trim()));
        adapter = new CommunityMyZanMessageAdapter(this, R.layout.community_item_my_zan_message, articles);
        adapter.setOnItemClickListener((a, view, position) -> openArticle(articles.get(position)));
        RecyclerView list = findViewById(R.id.rv_search);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Must be set before showHistory, which runs next and queries it.
        historyBox = DBManager.getInstance().getBoxStore().boxFor(LocalCommunitySearchHistoryBean.class);
        showHistory();
        SearchRecoView recoView = findViewById(R.id.search_reco_view);
        // A failure here only shows the network error toast; search and history still work.
        ApiClient.getInstance().getRetrofit().create(GameApi.class).getSearchReco()
                .compose(NetSchedulers.extractData())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(recoView::setData, e -> ToastUtil.show(getString(R.string.net_error_notice)));
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(getString(R.string.community_search_empty_keyword));
            return;
        }
        // Writes the keyword back, so picking a history entry also puts it in the field.
        keywordView.setText(keyword);
        // An existing row for this exact keyword is reused and given a new timestamp, so a
        // repeated search moves it to the front instead of adding a duplicate.
        LocalCommunitySearchHistoryBean history = historyBox.query()
                .equal(LocalCommunitySearchHistoryBean_.keyword, keyword).build().findFirst();
        if (history == null) {
            history = new LocalCommunitySearchHistoryBean();
            history.keyword = keyword;
        }
        history.timestamp = System.currentTimeMillis();
        historyBox.put(history);
        // History is rebuilt before the request, so it updates even if the search fails.
        showHistory();
        // Only the first 20 results are requested, and there is no paging.
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class).searchArticles(keyword, 1, 20)
                .compose(NetSchedulers.extractData())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(this::showArticles, e -> ToastUtil.show(getString(R.string.net_error_notice)));
    }

    private void showArticles(List<ArticleBean> found) {
        articles.clear();
        articles.addAll(found);
        adapter.notifyDataSetChanged();
    }

    /** 最近的 10 个关键字, 新的在前 */
    private void showHistory() {
        // Old rows are removed first; without this, each search would append the whole history
        // again.
        historyLayout.removeAllViews();
        for (LocalCommunitySearchHistoryBean history : historyBox.query()
                .orderDesc(LocalCommunitySearchHistoryBean_.timestamp).build().find(0, 10)) {
            TextView item = new TextView(this);
            item.setPadding(16, 8, 16, 8);
            item.setText(history.keyword);
            // Each row captures its own entry, so a tap searches that keyword again and bumps it
            // to the front.
            item.setOnClickListener(v -> search(history.keyword));
            historyLayout.addView(item);
        }
    }

    private void openArticle(ArticleBean articleBean) {
        // Passes the article's type, the article itself, its id as a string and a fixed source
        // label to the article route.
        ARouter.getInstance().build("/community/article")
                .withInt("community_message_type", articleBean.getType())
                .withParcelable("article_info", articleBean)
                .withString("community_message_id", String.valueOf(articleBean.getId()))
                .withString("comment_article_source", "搜索")
                .navigation();
    }
}

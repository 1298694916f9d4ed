/*
 * Shows the list that FavoriteArticleApi.getMyFavoriteArticles returns for the session user, as a
 * paged RecyclerView with pull-to-refresh, load-more and a tap-to-retry empty view. onViewCreated
 * finds the views, and initRecycler then starts the first page request and fills the list from a
 * SharedPreferences cache. Refresh, retry and load-more all go through loadData, which reads and
 * moves the shared pageIndex. Successful first-page loads overwrite the cache. The isLoading flag
 * set by onLoading makes item taps wait until no request is running.
 */
package com.tormeren.community.ui.prize;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.UserSession;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.R;
import com.tormeren.community.adapter.CommunityMyZanMessageAdapter;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.MyFavoriteArticleBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * articles is the same list passed to the adapter, so every change to it is shown only after
 * notifyDataSetChanged.
 */
public class CommunityMyZanMessageFragment extends FZFragment {
    // 页数
    private int pageIndex = 1;
    // 每页大小
    private int pageSize = 15;
    // 是否正在加载
    private boolean isLoading;
    // 数据展示列表
    private RecyclerView recyclerView;
    // 刷新
    private SmartRefreshLayout smartRefreshLayout;
    // 数据
    private List<ArticleBean> articles;
    // 适配器
    private CommunityMyZanMessageAdapter adapter;
    // gson
    private Gson gson;
    // 数据为空的ui
    private LinearLayout emptyLayout;
    // 底布局
    private View footView;

    public static CommunityMyZanMessageFragment newInstance() {
        return new CommunityMyZanMessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_my_zan_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.community_my_collect_title));
        // Using this one Gson for both writing and reading the cache keeps the stored JSON and its
        // parsing consistent.
        gson = ApiClient.getInstance().getGson();
        recyclerView = findView(R.id.mRecyclerView);
        smartRefreshLayout = findView(R.id.mSmartRefreshLayout);
        emptyLayout = findView(R.id.ll_empty_layout);
        bindListeners();
        // initRecycler starts a network request, so it must run after every view above has been
        // found.
        initRecycler();
    }

    private void bindListeners() {
        emptyLayout.setOnClickListener(this::onEmptyClick);
    }

    /**
     * 数据为空时 点击重新加载数据
     */
    private void onEmptyClick(View view) {
        // A retry always starts again from the first page, as a refresh rather than a load-more.
        pageIndex = 1;
        loadData(false);
    }

    private void initRecycler() {
        articles = new ArrayList<>();
        adapter = new CommunityMyZanMessageAdapter(getContext(), R.layout.community_item_my_zan_message, articles);
        recyclerView.setFocusable(false);
        // The subclass makes canScrollVertically() return false, changing one layout-manager
        // behaviour from its default.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        // attachToRoot is false, so footView stays detached until loadData adds it as the adapter
        // footer once the last page is reached.
        footView = getActivity().getLayoutInflater().inflate(R.layout.community_item_foot, (ViewGroup) recyclerView.getParent(), false);
        smartRefreshLayout.setOnRefreshListener(this::onRefresh);
        smartRefreshLayout.setOnLoadMoreListener(this::onLoadMore);
        pageIndex = 1;
        // The request delivers its result on the main thread later, so the cached list loaded next
        // is shown first and then replaced by onSuccess.
        loadData(false);
        //加载缓存数据
        loadCachedData();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // isLoading stays true between onLoading(true) and onLoading(false), so taps are dropped
        // while any page request runs.
        if (isLoading) {
            //正在加载
            return;
        }
        // position indexes articles directly because the adapter only ever gets a footer, never a
        // header.
        ArticleBean articleBean = articles.get(position);
        // The article page receives the type, the id as a string, the whole bean as a parcelable
        // and a fixed source label.
        ARouter.getInstance().build("/community/article")
                .withInt("community_message_type", articleBean.getType())
                .withString("community_message_id", String.valueOf(articleBean.getId()))
                .withParcelable("article_info", articleBean)
                .withString("comment_article_source", "收藏")
                .navigation();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // A pull-to-refresh always reloads from page 1 and replaces the list.
        pageIndex = 1;
        loadData(false);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // The page advances before the request and is rolled back on failure, so a failed
        // load-more asks for the same page next time.
        pageIndex++;
        loadData(true);
    }

    private void loadData(final boolean isLoadMore) {
        // Asks for page pageIndex of size pageSize. The result is handled on the main thread, and
        // the subscription is bound to the fragment's lifecycle.
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .getMyFavoriteArticles(UserSession.getInstance().getUserId(), pageIndex, pageSize)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<BaseResponse<MyFavoriteArticleBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<MyFavoriteArticleBean> response) {
                        List<ArticleBean> list = response.data.getList();
                        // Only a non-empty first page is cached, so an empty refresh or a later
                        // page never overwrites the stored list.
                        if (!isLoadMore && list != null && list.size() > 0) {
                            //主动刷新列表而非加载更多的时候才记录缓存数据
                            String json = gson.toJson(list);
                            SPUtils.getInstance("sp_main_my_zan_message_list").put("sp_main_my_zan_message_data_list", json);
                        }
                        // A refresh clears the old items and undoes the end-of-list state:
                        // load-more is turned back on and the footer is removed.
                        if (!isLoadMore) {
                            articles.clear();
                            smartRefreshLayout.setEnableLoadMore(true);
                            adapter.removeAllFooterView();
                        }
                        if (list != null) {
                            articles.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // A page shorter than pageSize marks the end. With 40 items, pages return
                        // 15, 15 and 10, and the third turns off load-more and shows footView.
                        // With exactly 30 items, a third request returns 0 and does the same.
                        if (list == null || list.size() != pageSize) {
                            smartRefreshLayout.setEnableLoadMore(false);
                            // Emptying the footer layout first keeps footView from being added a
                            // second time when this branch runs again.
                            ViewGroup viewGroup = adapter.getFooterLayout();
                            if (viewGroup != null) {
                                viewGroup.removeAllViews();
                            }
                            adapter.addFooterView(footView);
                        }
                        // The empty view appears only after a refresh that left no items; a
                        // load-more always keeps the list visible.
                        if (isLoadMore || articles.size() != 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        super.onFailure(msg, code);
                        // A failed refresh changes nothing, so the previous list and page stay as
                        // they were.
                        if (isLoadMore) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onLoading(boolean loading) {
                        if (loading) {
                            isLoading = true;
                            // Only the refresh header animation is shown, without calling
                            // onRefresh, so a load does not start a second request.
                            smartRefreshLayout.autoRefreshAnimationOnly();
                        } else {
                            isLoading = false;
                            // Both are finished because the request that just ended may have come
                            // from either a refresh or a load-more.
                            smartRefreshLayout.finishRefresh();
                            smartRefreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedData() {
        // These are the same store name and key that onSuccess writes to.
        String json = SPUtils.getInstance("sp_main_my_zan_message_list").getString("sp_main_my_zan_message_data_list");
        if (!TextUtils.isEmpty(json)) {
            List<ArticleBean> cachedArticles = gson.fromJson(json, new TypeToken<List<ArticleBean>>() {
            }.getType());
            // A parsed list that is null or empty leaves the list unchanged.
            if (cachedArticles != null && cachedArticles.size() > 0) {
                articles.clear();
                articles.addAll(cachedArticles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled; only home triggers onBackPressed().
        return true;
    }
}

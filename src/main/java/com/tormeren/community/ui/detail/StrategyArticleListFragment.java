/*
 * Shows one tab of a game's article list with pull-to-refresh, endless paging and separate empty
 * and error views. A refresh can start from loadData, the retry views or an EventBus TypeEvent; it
 * goes through SmartRefreshLayout's listener to requestArticles, which asks the presenter for page
 * 1, while onLoadMore asks for the next page. The presenter answers through onArticlesLoaded or
 * onArticlesLoadFailed, and their isRefresh flag decides whether the adapter's data is replaced or
 * appended. The three show methods toggle visibility among the children of the refresh layout's
 * parent, into which onViewCreated inserts the empty and error views. Item clicks are debounced
 * and routed to an article screen through ARouter.
 */
package com.tormeren.community.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.FZLazyFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.widget.recyclerview.adapter.ProgressItem;
import com.tormeren.community.R;
import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.ArticleWithImageItem;
import com.tormeren.community.ui.main.item.ArticleWithoutImageItem;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.CommunityGameCat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class StrategyArticleListFragment extends FZLazyFragment implements ArticleListContract.View, FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnUpdateListener {

    private RecyclerView recyclerView;
    private FlexibleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ViewGroup container;
    private ArticleListContract.Presenter presenter;
    private ProgressItem progressItem;
    /**
     * The article type of this tab, also compared with incoming TypeEvent types to decide whether
     * to reload.
     */
    private int type;
    private int strategyId;
    private String strategyName;
    /**
     * Time of the last accepted item click in milliseconds, used for the 500 ms debounce.
     */
    private long lastClickTime;
    private int tabId = 0;
    private String tabName;

    public static StrategyArticleListFragment newInstance(String title, CommunityGameCat.NavBean cat) {
        StrategyArticleListFragment fragment = new StrategyArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", cat.type);
        bundle.putInt("strategy_id", cat.strategy_id);
        bundle.putString("tab_name", cat.name);
        bundle.putInt("tab_id", cat.id);
        bundle.putString("strategy_name", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
            strategyId = arguments.getInt("strategy_id");
            strategyName = arguments.getString("strategy_name");
            tabId = arguments.getInt("tab_id", 0);
            tabName = arguments.getString("tab_name");
        }
        // The presenter and the load-more progress item are created once per fragment instance,
        // before any view exists.
        presenter = new ArticleListPresenter(this);
        progressItem = new ProgressItem();
    }

    @Override
    protected void loadData() {
        // autoRefresh runs the refresh animation and fires the listener set in onViewCreated, so
        // loading always goes through onRefresh and requestArticles rather than calling the
        // presenter here.
        refreshLayout.autoRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_detail_inside;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = findView(R.id.srl_community);
        recyclerView = findView(R.id.rv_community);
        initRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_divider_list_item));

        recyclerView.addItemDecoration(divider);
        // Starts with no items; the endless page size of 10 matches the page size requested from
        // the presenter.
        adapter = new FlexibleAdapter<>(null, this, true);
        adapter.setEndlessPageSize(10);
        recyclerView.setAdapter(adapter);

        emptyView.setOnClickListener(this::onRetryClick);
        errorView.setOnClickListener(this::onRefreshClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // The empty and error views are added as siblings of the refresh layout so the show
        // methods can swap between them by visibility. The base loading state is then shown until
        // the first result arrives.
        container = (ViewGroup) refreshLayout.getParent();
        container.addView(emptyView);
        container.addView(errorView);
        showLoadingView();
    }

    private void onRetryClick(View view) {
        loadData();
    }

    private void onRefreshClick(View view) {
        loadData();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        requestArticles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    //具体的请求功能
    private void requestArticles() {
        // Always requests page 1 with 10 items, because a refresh restarts paging from the
        // beginning.
        presenter.loadArticles(type, strategyId, tabId, 1, 10);
    }

    @Override
    public <T extends IFlexible> void onArticlesLoaded(boolean isRefresh, List<T> items) {
        showContentView();
        if (isRefresh) {
            adapter.updateDataSet(items);
            refreshLayout.finishRefresh();
        } else {
            adapter.onLoadMoreComplete(items);
        }
        // A page that is a whole multiple of 10 may have more after it, so the load-more progress
        // item is re-added; e.g. 10 items re-arm it, 7 items end paging; an empty page ends it too.
        if (!items.isEmpty() && items.size() % 10 == 0) {
            adapter.setEndlessScrollListener(this, progressItem);
        }
    }

    @Override
    public void onArticlesLoadFailed(boolean isRefresh, Throwable e) {
        // A failed refresh switches to the error view, whose click reloads. A failed load-more
        // keeps the list, shows a toast and completes the load-more with null items.
        if (isRefresh) {
            refreshLayout.finishRefresh();
            showErrorView();
        } else {
            ToastUtil.show(getString(R.string.api_error_notice));
            adapter.onLoadMoreComplete(null);
        }
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // Requests the page after the adapter's current page count; e.g. with one page of 10
        // shown, currentPage is 1 and page 2 is requested.
        presenter.loadArticles(type, strategyId, tabId, currentPage + 1, 10);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // A click less than 500 ms after the last accepted one is ignored, e.g. clicks at 1000 ms
        // and 1300 ms open only one article.
        if (System.currentTimeMillis() - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        // Configured articles open the config screen with the whole bean, while image and
        // text-only articles open the article screen with type, id and title. The source string
        // joins the strategy and tab names with an underscore, e.g. "Guide_News".
        IFlexible item = adapter.getItem(position);
        if (item instanceof ArticleWithConfigItem) {
            ArticleBean articleBean = (ArticleBean) ((ArticleWithConfigItem) item).getModel();
            ARouter.getInstance().build("/community/article_config")
                    .withString("comment_article_source",strategyName+"_"+tabName)
                    .withParcelable("article_info", articleBean).navigation();
        } else if (item instanceof ArticleWithImageItem) {
            ArticleBean articleBean = (ArticleBean) ((ArticleWithImageItem) item).getModel();
            ARouter.getInstance().build("/community/article")
                    .withInt("community_message_type",articleBean.getType())
                    .withString("community_message_id", String.valueOf(articleBean.getId()))
                    .withString("community_message_title",articleBean.getTitle())
                    .withString("comment_article_source",strategyName+"_"+tabName)
                    .navigation();
        } else if (item instanceof ArticleWithoutImageItem) {
            ArticleBean articleBean = (ArticleBean) ((ArticleWithoutImageItem) item).getModel();
            ARouter.getInstance().build("/community/article")
                    .withInt("community_message_type",articleBean.getType())
                    .withString("community_message_title",articleBean.getTitle())
                    .withString("community_message_id", String.valueOf(articleBean.getId()))
                    .withString("comment_article_source",strategyName+"_"+tabName)
                    .navigation();
        }
        return false;
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void onUpdateEmptyView(int size) {
        // An empty adapter (size 0) shows the empty view; any other size shows the list.
        if (size == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    @Override
    protected void showErrorView() {
        // Before onViewCreated there is no container, so these show methods do nothing.
        if (container == null) {
            return;
        }
        // Only the error view stays visible; the refresh layout and the empty view are hidden.
        for (int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            if (childAt == errorView) {
                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showContentView() {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            // Content means every child except the empty and error views.
            if (childAt != emptyView && childAt != errorView) {
                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showEmptyView() {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            if (childAt == emptyView) {
                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a refresh animation that may still be running when the fragment leaves the screen.
        refreshLayout.finishRefresh();
    }

    @Subscribe
    public void onEvent(TypeEvent type) {
        // Only a tab whose type matches reacts: it jumps to the top and reloads from page 1.
        // CommunityGameDetailFragment.selectPage posts type 1.
        if (this.type == type.getType()) {
            recyclerView.scrollToPosition(0);
            loadData();
        }
    }


    /**
     * An immutable event carrying an article type, posted over EventBus to ask matching list tabs
     * to reload.
     */
    static class TypeEvent {
        public int getType() {
            return type;
        }

        private final int type;

        TypeEvent(int type) {
            this.type = type;
        }
    }

}

/*
 * Community home feed: a lazily loaded fragment that mixes device help rows and article rows,
 * which a presenter loads in pages of 10 into a FlexibleAdapter with endless scrolling. onCreate
 * builds a fixed list of seven devices and hands it to the presenter. Device choices, made in a
 * popup or carried by a sticky Bluetooth connection event, go to the presenter and are written
 * into the device row. Loading, error and content views share one FrameLayout and are switched by
 * visibility. A page-1 load runs the first time the fragment is visible, when the static
 * needReload flag is set, and on pull to refresh.
 */
package com.tormeren.community.ui.main;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tormeren.report.EventReporter;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.FZLazyFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.widget.recyclerview.adapter.LoadingMoreItem;
import com.tormeren.base.widget.recyclerview.adapter.NoMoreDataItem;
import com.tormeren.community.R;
import com.tormeren.community.ui.main.item.ArticleWithConfigItem;
import com.tormeren.community.ui.main.item.ArticleWithImageItem;
import com.tormeren.community.ui.main.item.ArticleWithoutImageItem;
import com.tormeren.community.ui.main.item.DeviceHelpVideoItem;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.DeviceBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.analytics.EventTracker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import qiu.niorgai.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社区
 */
public class CommunityMainFragment extends FZLazyFragment implements CommunityTopicContract.View,
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.EndlessScrollListener {

    /**
     * 是否重新加载数据
     */
    public static boolean needReload = false;

    /**
     * Created in onCreate with the device list; it reports back through onDataLoaded and
     * onLoadError.
     */
    private CommunityMainPresenter presenter;
    /**
     * True until the first successful onDataLoaded; it decides whether visibility triggers a load
     * and what flag a pull refresh passes.
     */
    private boolean firstLoad = true;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FlexibleAdapter adapter;
    private FrameLayout container;

    /**
     * One instance reused as the endless-scroll progress footer.
     */
    private LoadingMoreItem loadingMoreItem;
    /**
     * Device currently shown in the device row, also sent to the presenter.
     */
    private DeviceBean selectedDevice;
    private List<DeviceBean> deviceList;
    /**
     * Time of the last accepted item click, used by the 500 ms debounce in onItemClick.
     */
    private long lastClickTime;

    public static FZFragment newInstance() {
        CommunityMainFragment fragment = new CommunityMainFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the view exists, so the presenter has the device list before any load.
        loadingMoreItem = new LoadingMoreItem();
        // List order is the index the popup reports to onDeviceSelected; for example, which = 3
        // gives "q1".
        deviceList = new ArrayList<>(5);
        deviceList.add(new DeviceBean()
                .setDeviceCode("wasp2")
                .setDeviceShortName(getString(R.string.device_name_wasp2))
                .setDevicePic(R.drawable.device_ic_wasp2)
                .setDeviceBgPic(R.drawable.device_ic_wasp2_bg));
        SPUtils.getInstance("sp_app").getInt("function_config_waspbt", 0);
        deviceList.add(new DeviceBean().setDeviceCode("wasp-bt").setDeviceShortName(getString(R.string.device_name_waspbt)).setDevicePic(R.drawable.device_ic_wasp_bt).setDeviceBgPic(R.drawable.device_ic_wasp_a_bg));
        deviceList.add(new DeviceBean().setDeviceCode("wasp-n").setDeviceShortName(getString(R.string.device_name_wasp_simple)).setDevicePic(R.drawable.device_ic_wasp).setDeviceBgPic(R.drawable.device_ic_wasp_a_bg));
        deviceList.add(new DeviceBean()
                .setDeviceCode("q1")
                .setDeviceShortName(getString(R.string.device_name_q1))
                .setDevicePic(R.drawable.device_ic_q1)
                .setDeviceBgPic(R.drawable.device_ic_q1_bg));
        deviceList.add(new DeviceBean()
                .setDeviceCode("wee")
                .setDeviceShortName(getString(R.string.device_name_wee))
                .setDevicePic(R.drawable.device_ic_wee)
                .setDeviceBgPic(R.drawable.device_ic_wee_bg));
        deviceList.add(new DeviceBean()
                .setDeviceCode("apex")
                .setDeviceShortName(getString(R.string.device_name_apex))
                .setDevicePic(R.drawable.device_ic_apex)
                .setDeviceBgPic(R.drawable.device_ic_apex_bg));
        deviceList.add(new DeviceBean()
                .setDeviceCode("d1")
                .setDeviceShortName(getString(R.string.device_name_d1))
                .setDevicePic(R.drawable.device_ic_d1)
                .setDeviceBgPic(R.drawable.device_ic_d1_bg));

        presenter = new CommunityMainPresenter(this, deviceList);

    }

    @Override
    protected int getLayoutId() {

        return R.layout.community_layout_fragment_main;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        initLayout();
        ClickUtils.applySingleDebouncing(findView(R.id.btn_search), this::onSearchClick);

        refreshLayout = findView(R.id.srl_community);
        recyclerView = findView(R.id.rv_community);

        initRecyclerView(recyclerView);

        // The refresh layout's parent must be a FrameLayout; the base loading and error views are
        // added to it as siblings so the show methods can toggle every child.
        container = (FrameLayout) refreshLayout.getParent();

        // Both added views start hidden.
        loadingView.setVisibility(View.GONE);
        container.addView(loadingView);
        errorView.setVisibility(View.GONE);
        container.addView(errorView);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_divider_list_item);
        dividerItemDecoration.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // No items yet, this fragment as listener, and stable ids on.
        adapter = new FlexibleAdapter<>(null, this, true);
        // Matches the page size of 10 passed to every loadArticles call.
        adapter.setEndlessPageSize(10);
        recyclerView.setAdapter(adapter);

        // Tapping either overlay calls autoRefresh, which loads through onRefreshRequested.
        loadingView.setOnClickListener(this::onRefreshClick);
        errorView.setOnClickListener(this::onRetryClick);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    private void onSearchClick(View view) {
        EventReporter.report(getContext(), "搜索-点击入口", "", "community");
        ARouter.getInstance().build("/community/search").navigation();
    }

    private void onRefreshClick(View v) {
        refreshLayout.autoRefresh();
    }

    private void onRetryClick(View v) {
        refreshLayout.autoRefresh();
    }

    /**
     * Pull to refresh always reloads page 1; the third argument is true only after the first load
     * has succeeded.
     */
    private void onRefreshRequested(RefreshLayout rl) {
        presenter.loadArticles(1, 10, !firstLoad);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventTracker.getInstance().track(getContext(), "社区首页");
    }

    /**
     * Posted to the handler, so the status bar is styled on a later main-looper pass;
     * applyStatusBarStyle reads getActivity again when it runs.
     */
    @Override
    protected void onFirstVisible() {
        if (getActivity() != null) {
            getHandler().post(this::applyStatusBarStyle);
        }
    }

    private void applyStatusBarStyle() {
        StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.white));
        StatusBarCompat.changeToLightStatusBar(getActivity());
    }

    @Override
    public void onStop() {
        // Stops any running refresh animation, marked as failed, when the fragment stops.
        refreshLayout.finishRefresh(false);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        releaseResources();

        super.onDestroyView();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // needReload is set outside this file and cleared in onDataLoaded.
        if (firstLoad || needReload) {
            presenter.loadArticles(1, 10, false);
        }
    }

    @Override
    protected void onRefreshCompleted() {
        refreshLayout.autoRefresh();
    }

    /**
     * count is not used; any footers are replaced by a single "no more data" footer.
     */
    @Override
    public void noMoreLoad(int count) {
        adapter.removeAllScrollableFooters();
        adapter.addScrollableFooter(new NoMoreDataItem(getString(R.string.no_more_data)));
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // currentPage comes from the adapter's endless-scroll tracking; the page size stays 10.
        presenter.loadArticles(currentPage, 10, false);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        long clickTimestamp = System.currentTimeMillis();
        // Clicks under 500 ms after the last accepted one are ignored; for example, clicks at
        // 1000, 1300 and 1600 ms accept the first and the third, because the rejected 1300 does
        // not reset the clock.
        if (clickTimestamp - lastClickTime < 500) {
            return false;
        }

        lastClickTime = clickTimestamp;

        IFlexible item = adapter.getItem(position);
        //视频和设备切换按钮
        if (item instanceof DeviceHelpVideoItem) {
            // The change button opens the device popup; any other click on the device row opens
            // the article route with that device's short name.
            if (view.getId() == R.id.btn_change) {
                TextView tvDeviceEntrance = (TextView) view;
                //先收收吧
                tvDeviceEntrance.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.community_collapse,
                        0
                );
                selectedDevice = (DeviceBean) ((DeviceHelpVideoItem) item).getModel();
                final DeviceSelectPopupWindow popWindow = new DeviceSelectPopupWindow(getContext(), deviceList, selectedDevice);
                popWindow.setOnDeviceSelectListener((window, which) -> onDeviceSelected(position, item, window, which));

                //弹窗高度为条目下方到屏幕底部的距离
                View dependView = recyclerView.findViewHolderForAdapterPosition(position).itemView;
                Rect hitRect = new Rect();
                dependView.getGlobalVisibleRect(hitRect);
                popWindow.setHeight(ScreenUtils.getScreenHeight() - hitRect.bottom);
                // Dismissing the popup restores the expand arrow.
                popWindow.setOnDismissListener(() -> resetExpandIcon(view));
                popWindow.showAsDropDown(dependView);
                tvDeviceEntrance.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.community_collapse,
                        0
                );

            } else {
                ARouter.getInstance().build("/community/article")
                        .withInt("community_message_type", -1)
                        .withInt("community_message_type", 0)
                        .withString("comment_article_source", "推荐")
                        .withString("device_id", ((DeviceBean) ((DeviceHelpVideoItem) item).getModel()).getDeviceShortName())
                        .navigation();
            }
        } else {
            //文章
            if (item instanceof ArticleWithConfigItem) {
                // The three article item types open the same route with type, id as text, the
                // parcelable bean and the source.
                ArticleBean articleBean = (ArticleBean) ((ArticleWithConfigItem) item).getModel();
                ARouter.getInstance().build("/community/article")
                        .withInt("community_message_type", articleBean.getType())
                        .withParcelable("article_info", articleBean)
                        .withString("community_message_id", String.valueOf(articleBean.getId()))
                        .withString("comment_article_source", "推荐")
                        .navigation();

            } else if (item instanceof ArticleWithImageItem) {
                //带图片的文章详情
                ArticleBean articleBean = (ArticleBean) ((ArticleWithImageItem) item).getModel();
                ARouter.getInstance().build("/community/article")
                        .withInt("community_message_type", articleBean.getType())
                        .withParcelable("article_info", articleBean)
                        .withString("community_message_id", String.valueOf(articleBean.getId()))
                        .withString("comment_article_source", "推荐")
                        .navigation();
            } else if (item instanceof ArticleWithoutImageItem) {

                //不带图片的文章详情
                ArticleBean articleBean = (ArticleBean) ((ArticleWithoutImageItem) item).getModel();
                ARouter.getInstance().build("/community/article")
                        .withInt("community_message_type", articleBean.getType())
                        .withString("community_message_id", String.valueOf(articleBean.getId()))
                        .withParcelable("article_info", articleBean)
                        .withString("comment_article_source", "推荐")
                        .navigation();
            }
        }
        // Returning false leaves the adapter's selection state untouched.
        return false;
    }

    /**
     * which indexes deviceList; the presenter is told first, then the row is updated in place with
     * the device as payload, and the popup closes.
     */
    private void onDeviceSelected(int position, IFlexible item, PopupWindow window, int which) {
        selectedDevice = deviceList.get(which);
        presenter.selectDevice(selectedDevice);
        adapter.updateItem(position, item, selectedDevice);
        window.dismiss();
    }

    private static void resetExpandIcon(View view) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_expand, 0);
    }

    @Override
    public <T extends IFlexible> void onDataLoaded(boolean refresh, List<T> items) {

        // Any successful load clears the reload request.
        needReload = false;

        if (refresh) {
            showContentView();

            adapter.updateDataSet(items);
            refreshLayout.finishRefresh(0);

            // A refresh counts as a full page when the item count minus 3 is a multiple of 10; for
            // example, 13 items turn on endless scrolling, while 8 items add the no-more footer.
            if ((items.size() - 3) % 10 == 0) {
                adapter.setEndlessScrollListener(this, loadingMoreItem);
            } else {
                noMoreLoad(items.size());
            }
        } else {
            // Later pages are appended, and the load-more footer is completed.
            adapter.onLoadMoreComplete(items);
        }

        // Cleared only on success, so a failed first load is retried the next time the fragment
        // becomes visible.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    public void onLoadError(boolean refresh, Throwable throwable) {

        // A failed refresh shows the error view only when the list is empty, and otherwise keeps
        // the old items; a failed page load toasts and completes the footer with null.
        if (refresh) {
            if (adapter.isEmpty()) {
                showErrorView();
            }
            refreshLayout.finishRefresh(0);
        } else {
            ToastUtil.show(getString(R.string.api_error_notice));
            adapter.onLoadMoreComplete(null);
        }
    }

    @Override
    protected void showErrorView() {
        // Does nothing before onViewCreated has set container.
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = container.getChildAt(i);
            if (childView == errorView) {
                childView.setVisibility(View.VISIBLE);
            } else {
                childView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showContentView() {
        if (container == null) {
            return;
        }

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = container.getChildAt(i);
            // Every child except the loading and error overlays becomes visible.
            if (childView != loadingView && childView != errorView) {
                childView.setVisibility(View.VISIBLE);
            } else {
                childView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sticky, so a connection event posted before this subscriber registers is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {

        if (event == null) {
            return;
        }

        // Disconnect events are ignored, and the current device stays selected.
        if (event.isConnected()) {
            // The device is matched by name and sent to the presenter before the adapter check, so
            // the presenter is updated even before the view exists.
            selectedDevice = presenter.findDevice(event.getDeviceName());
            presenter.selectDevice(selectedDevice);
            if (adapter == null) {
                return;
            }
            // Row 0 is the device item once the first page is in: it is updated in place; an
            // empty list gets it with the first page.
            if (adapter.getItemCount() > 0
                    && adapter.getItem(0) instanceof DeviceHelpVideoItem) {
                adapter.updateItem(adapter.getItem(0), selectedDevice);
            }
        }
    }
}

/*
 * Lazy fragment: onResume runs onFirstVisible and loadData once per created view, then
 * onFragmentVisible on every visible resume. showState switches among the loading, empty and error
 * views.
 */
package com.tormeren.base.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.base.R;

/**
 * 懒加载 Fragment: 第一次显示时才加载数据, 并提供加载中、空、出错三个状态视图。
 */
public abstract class FZLazyFragment extends FZFragment {

    protected View loadingView;
    protected View emptyView;
    protected View errorView;
    /**
     * Reset in onViewCreated, so each new view loads its data once.
     */
    private boolean loaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, a view rebuilt from the back stack would never load its data.
        loaded = false;
        initLayout();
    }

    /** 创建三个状态视图; 由子类加进自己的布局 */
    protected void initLayout() {
        // The views survive view recreation unless releaseResources has cleared them.
        if (loadingView == null) {
            loadingView = stateView(R.string.base_loading);
            emptyView = stateView(R.string.base_empty);
            errorView = stateView(R.string.base_load_error);
        }
    }

    private View stateView(int textRes) {
        // A null parent drops the layout root's layout_ attributes, and the root must be a
        // TextView or the cast fails.
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.base_layout_state, null);
        view.setText(textRes);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resume counts. A hidden fragment later shown with show() gets none of these hooks
        // until its next onResume.
        if (isHidden()) {
            return;
        }
        if (!loaded) {
            // Set before the hooks run, so a resume triggered during them cannot load twice.
            loaded = true;
            onFirstVisible();
            loadData();
        }
        onFragmentVisible();
    }

    /** 第一次显示时调用一次 */
    protected void onFirstVisible() {
    }

    /** 第一次显示时加载数据 */
    protected void loadData() {
    }

    /** 每次显示时调用 */
    public void onFragmentVisible() {
    }

    protected void onRefreshCompleted() {
    }

    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
        recyclerView.setHasFixedSize(true);
    }

    protected void showLoadingView() {
        showState(loadingView);
    }

    protected void showContentView() {
        showState(null);
    }

    protected void showEmptyView() {
        showState(emptyView);
    }

    protected void showErrorView() {
        showState(errorView);
    }

    private void showState(View shown) {
        // Example: showContentView passes null, which matches none of the views, so all three
        // become GONE. Views that are still null are skipped.
        for (View v : new View[]{loadingView, emptyView, errorView}) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** 视图销毁时释放状态视图 */
    protected void releaseResources() {
        loadingView = null;
        emptyView = null;
        errorView = null;
    }
}

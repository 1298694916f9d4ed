/*
 * List page base: inflates a layout with an app bar and a RecyclerView and attaches a
 * FlexibleAdapter with endless scrolling. Subclasses supply onLoadMore from EndlessScrollListener
 * and add items to mAdapter.
 */
package com.tormeren.base.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tormeren.base.R;
import com.tormeren.base.widget.recyclerview.adapter.ProgressItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * 列表页: 标题栏 (app_bar_layout) 下一个 RecyclerView (recycler_view), FlexibleAdapter 分页加载。
 * 子类的布局也要有这两个 id。
 */
public abstract class FZRecyclerViewFragment extends FZFragment
        implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.EndlessScrollListener {

    protected AppBarLayout mAppBarLayout;
    protected RecyclerView mRecyclerView;
    protected FlexibleAdapter<IFlexible> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_recyclerview;
    }

    /** 每页条数; 一页不满即没有更多 */
    public int getPageSize() {
        // Passed to setEndlessPageSize; subclasses override it to change both the request size and
        // the end-of-list test.
        return 20;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate with no items, so the adapter and its items outlive view recreation
        // and are reattached in onViewCreated.
        mAdapter = new FlexibleAdapter<>(null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        mAppBarLayout = view.findViewById(R.id.app_bar_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Shows a ProgressItem at the end of the list while the next page loads.
        mAdapter.setEndlessScrollListener(this, new ProgressItem())
                .setEndlessPageSize(getPageSize());
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }
}

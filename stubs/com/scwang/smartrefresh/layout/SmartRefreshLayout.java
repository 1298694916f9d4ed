// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
// serves: the 1.x class and listener names over the served 2.x kernel
// (io.github.scwang90:refresh-layout-kernel), which does the pulling, refreshing and loading more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    static {
        // 1.x came with a header and a footer; the kernel refreshes only when a header is there.
        setDefaultRefreshHeaderCreator((context, layout) -> new Tip(context, true));
        // The defaults here are plain text lines, unlike 1.x, whose built-in header was a radar
        // animation and whose footer was pulsing balls.
        setDefaultRefreshFooterCreator((context, layout) -> new Tip(context, false));
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(layout -> listener.onRefresh((RefreshLayout) layout));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(layout -> listener.onLoadMore((RefreshLayout) layout));
        return this;
    }

    /** A line of text that tells the state of the pull, as header or footer. */
    static class Tip extends SimpleComponent implements RefreshHeader, RefreshFooter {
        private final TextView text;
        private final boolean header;
        private boolean noMoreData;

        Tip(Context context, boolean header) {
            super(context, null, 0);
            this.header = header;
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, SmartUtil.dp2px(60)));
            onStateChanged(null, RefreshState.None, RefreshState.None);
        }

        @Override
        public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout layout, RefreshState oldState, RefreshState newState) {
            switch (newState) {
                case ReleaseToRefresh: text.setText("释放立即刷新"); break;
                case Refreshing: case RefreshReleased: text.setText("正在刷新..."); break;
                case RefreshFinish: text.setText("刷新完成"); break;
                case ReleaseToLoad: text.setText("释放立即加载"); break;
                case Loading: case LoadReleased: text.setText("正在加载..."); break;
                case LoadFinish: text.setText("加载完成"); break;
                default: text.setText(header ? "下拉刷新" : noMoreData ? "没有更多数据了" : "上拉加载更多");
            }
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
            onStateChanged(null, RefreshState.None, RefreshState.None);
            return true;
        }
    }
}

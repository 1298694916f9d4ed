// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
// serves: the 1.x refresh layout type; the 2.x kernel's RefreshLayout gives all its other calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);
}

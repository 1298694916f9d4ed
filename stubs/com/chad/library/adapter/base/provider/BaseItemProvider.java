// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// lays out and binds the rows of one view type of a MultipleItemRvAdapter.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;

    /** The view type this provider shows; the adapter's getViewType() returns it for its items. */
    public abstract int viewType();

    /** The row layout. */
    public abstract int layout();

    public abstract void convert(V helper, T data, int position);
}

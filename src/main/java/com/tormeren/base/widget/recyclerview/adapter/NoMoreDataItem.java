/*
 * A footer row that shows the text passed to its constructor. It uses its own layout but keeps
 * ProgressItem's view holder and instance-based equality.
 */
package com.tormeren.base.widget.recyclerview.adapter;

import android.widget.TextView;

import com.tormeren.base.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * 列表底部"没有更多了"一行。
 */
public class NoMoreDataItem extends ProgressItem {

    private final String text;

    public NoMoreDataItem(String text) {
        this.text = text;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_item_no_more_data;
    }

    /**
     * The layout's root view must be a TextView, or the cast fails when the row is bound.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position,
                               List<Object> payloads) {
        ((TextView) holder.itemView).setText(text);
    }
}

/*
 * A footer row whose view needs no data: it inflates base_item_progress, wraps it in a bare
 * FlexibleViewHolder and binds nothing. Equality is by instance, so no two such rows ever count as
 * the same item; LoadingMoreItem and NoMoreDataItem inherit this.
 */
package com.tormeren.base.widget.recyclerview.adapter;

import android.view.View;

import com.tormeren.base.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * 列表底部"加载中"一行, 作为 FlexibleAdapter 的分页加载项。
 */
public class ProgressItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    @Override
    public boolean equals(Object o) {
        // Instance equality means adding a new footer never matches an earlier one, even when the
        // two are alike.
        return this == o;
    }

    @Override
    public int hashCode() {
        // The identity hash agrees with the instance-based equals.
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_item_progress;
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // The holder adds no fields because this row binds no data.
        return new FlexibleViewHolder(view, adapter) {
        };
    }

    /**
     * Intentionally left empty: the layout is static.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position,
                               List<Object> payloads) {
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// an adapter whose rows come in several view types, each laid out and bound by a registered
// BaseItemProvider.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** Registers the providers; subclasses call it at the end of their constructor. */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    /** The view type of an item, i.e. the viewType() of the provider that shows it. */
    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, provider(viewType).layout());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        BaseItemProvider provider = provider(helper.getItemViewType());
        provider.mContext = mContext;
        provider.convert(helper, item, helper.getLayoutPosition());
    }

    private BaseItemProvider provider(int viewType) {
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new IllegalStateException("no item provider registered for view type " + viewType);
        }
        return provider;
    }
}

/*
 * Renders a list of BaseAddBean items with one item provider per view type, where each item's
 * getType() value chooses the provider. Providers for image items and for video items are
 * registered.
 */
package com.tormeren.community.ui.send;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.tormeren.data.bean.BaseAddBean;

import java.util.List;

public class AddImgVideoAdapter extends MultipleItemRvAdapter<BaseAddBean, BaseViewHolder> {

    @Override
    protected int getViewType(BaseAddBean item) {
        return resolveViewType(item);
    }

    public AddImgVideoAdapter(List<BaseAddBean> data) {
        super(data);
        // finishInitialize has to run after super(data), since it prepares mProviderDelegate and
        // leads to registerItemProvider.
        finishInitialize();
    }

    /**
     * The type value taken from the bean must match the view type of one registered provider.
     */
    protected int resolveViewType(BaseAddBean item) {
        return item.getType();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new AddImgItemProvider());
        mProviderDelegate.registerProvider(new AddVideoItemProvider());
    }

}

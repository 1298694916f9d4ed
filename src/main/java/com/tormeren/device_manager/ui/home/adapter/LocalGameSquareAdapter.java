/*
 * Multi-type grid adapter for local games: each bean's type picks a view type, and the two
 * registered providers build the rows. Every row is rescaled by AutoUtils once, when its holder is
 * created rather than on each bind.
 */
package com.tormeren.device_manager.ui.home.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.tormeren.data.bean.LocalGameBean;

import java.util.List;

public class LocalGameSquareAdapter extends MultipleItemRvAdapter<LocalGameBean, BaseViewHolder> {

    @Override
    protected int getViewType(LocalGameBean bean) {
        return resolveItemType(bean);
    }

    public LocalGameSquareAdapter(List<LocalGameBean> data) {
        super(data);
        // finishInitialize triggers registerItemProvider, so the providers exist only after this
        // call.
        finishInitialize();
    }

    /**
     * Types 1 and 2 map to themselves; anything else, for example 5, becomes 0.
     */
    protected int resolveItemType(LocalGameBean bean) {
        if(bean.type == 1){
            return 1;
        }
        if(bean.type == 2){
            return 2;
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, viewType);
        com.zhy.autolayout.utils.AutoUtils.autoSize(helper.itemView);
        return helper;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new LocalGameTypeOneProvider());
        mProviderDelegate.registerProvider(new LocalGameTypeTwoProvider());
    }
}

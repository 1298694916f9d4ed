/*
 * Adapter for the string rows of the macro detail list, inflated from the make macro detail item
 * layout. convert hands each string to bindDetailItem, a protected hook that a subclass can
 * override, and each new holder is scaled with AutoUtils.
 */
package com.tormeren.apex_space.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Collection;
import java.util.List;

public class SpaceSettingMakeMacroDetailAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public SpaceSettingMakeMacroDetailAdapter() {
        super(R.layout.space_layout_setting_make_macro_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindDetailItem(helper, item);
    }

    protected void bindDetailItem(BaseViewHolder helper, String item) {
    }

    /**
     * replaceData and setNewData only call super, so replacing or resetting the list behaves
     * exactly as it does in BaseQuickAdapter.
     */
    @Override
    public void replaceData(Collection<? extends String> data) {
        super.replaceData(data);
    }

    @Override
    public void setNewData(List<String> data) {
        super.setNewData(data);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, position);
        // Every new holder goes through AutoUtils.autoSize before it is returned, as in the other space adapters.
        AutoUtils.autoSize(helper.itemView);
        return helper;
    }
}

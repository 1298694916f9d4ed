/*
 * Lists saved key macros by title in the make macro list layout. BaseQuickAdapter calls convert
 * for each row, which delegates to bindMacroItem, and onCreateViewHolder scales each new row with
 * AutoUtils.
 */
package com.tormeren.apex_space.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.apex_space.bean.KeyMacroBean;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 宏列表 adapter
 */
public class SpaceSettingMakeMacroListAdapter extends BaseQuickAdapter<KeyMacroBean, BaseViewHolder> {

    public SpaceSettingMakeMacroListAdapter() {
        super(R.layout.space_layout_setting_make_macro_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, KeyMacroBean item) {
        bindMacroItem(helper, item);
    }

    protected void bindMacroItem(BaseViewHolder helper, KeyMacroBean macroBean) {
        TextView tv_name = helper.getView(R.id.tv_name);
        // A null or empty title leaves the TextView untouched, so the row shows whatever text the
        // view already had.
        if (!TextUtils.isEmpty(macroBean.getTitle())) {
            tv_name.setText(macroBean.getTitle());
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, position);
        AutoUtils.autoSize(helper.itemView);
        return helper;
    }

}

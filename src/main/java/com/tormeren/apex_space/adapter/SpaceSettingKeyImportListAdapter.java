/*
 * Binds a list of strings into rows of the key import item layout, one name per row in the view
 * with id name. BaseQuickAdapter calls convert for each row, which hands off to bindKeyName, and
 * onCreateViewHolder scales each new row with AutoUtils before it is used.
 */
package com.tormeren.apex_space.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

public class SpaceSettingKeyImportListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SpaceSettingKeyImportListAdapter() {
        super(R.layout.space_layout_setting_key_import_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindKeyName(helper, item);
    }

    /**
     * Null or empty names skip setText, so the row keeps whatever text its view already holds.
     */
    protected void bindKeyName(BaseViewHolder helper, String name) {
        TextView tv_name  = helper.getView(R.id.name);
        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, position);
        // Every new holder goes through AutoUtils.autoSize before it is returned, as in the other space adapters.
        AutoUtils.autoSize(helper.itemView);
        return helper;
    }

}

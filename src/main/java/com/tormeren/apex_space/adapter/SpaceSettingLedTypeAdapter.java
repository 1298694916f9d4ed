/*
 * Lists LED type entries by name and marks the selected one by its text colour. convert delegates
 * to bindLedType, which reads isSelected and getName from each LedTypeBean.LedTypeItem, and each
 * new holder is scaled with AutoUtils.
 */
package com.tormeren.apex_space.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.apex_space.bean.LedTypeBean;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 灯光类型 adapter
 */
public class SpaceSettingLedTypeAdapter extends BaseQuickAdapter<LedTypeBean.LedTypeItem,BaseViewHolder> {

    public SpaceSettingLedTypeAdapter() {
        super(R.layout.space_layout_setting_led_type_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, LedTypeBean.LedTypeItem item) {
        bindLedType(helper, item);
    }

    /**
     * Both branches set a colour, so a recycled row does not keep the colour of the item it showed
     * before. Selected items get colorPrimaryDark and all others get white, resolved through the
     * mContext field of BaseQuickAdapter.
     */
    protected void bindLedType(BaseViewHolder helper, LedTypeBean.LedTypeItem item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        if (item.isSelected()){
            tv_name.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
        }else {
            tv_name.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }
        tv_name.setText(item.getName());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, position);
        AutoUtils.autoSize(helper.itemView);
        return helper;
    }

}

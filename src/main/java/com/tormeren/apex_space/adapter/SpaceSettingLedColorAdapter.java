/*
 * Shows LED colour swatches in a list, where each Integer item becomes the background of the row's
 * image view. convert delegates to bindColor, and each new holder is scaled with AutoUtils when it
 * is created.
 */
package com.tormeren.apex_space.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 灯光颜色 adapter
 */
public class SpaceSettingLedColorAdapter extends BaseQuickAdapter<Integer,BaseViewHolder> {

    public SpaceSettingLedColorAdapter() {
        super(R.layout.space_layout_setting_led_clolor_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        bindColor(helper, item);
    }

    /**
     * item is unboxed and passed to setBackgroundResource as a resource id, so the list has to
     * hold resource ids.
     */
    protected void bindColor(BaseViewHolder helper, Integer item) {
        ImageView iv_color = helper.getView(R.id.iv_image_color);
        iv_color.setBackgroundResource(item);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseViewHolder helper = super.onCreateViewHolder(parent, position);
        AutoUtils.autoSize(helper.itemView);
        return helper;
    }

}

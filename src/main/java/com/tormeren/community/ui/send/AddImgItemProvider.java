/*
 * Bound to add-type items in the image and video picker list, always with the same layout.
 */
package com.tormeren.community.ui.send;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.community.R;
import com.tormeren.data.bean.BaseAddBean;

/**
 * 图片/视频列表末尾的添加按钮; 点击由适配器的 item 点击处理
 */
public class AddImgItemProvider extends BaseItemProvider<BaseAddBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return BaseAddBean.TYPE_ADD;
    }

    @Override
    public int layout() {
        return R.layout.community_item_add_slot;
    }

    /**
     * Nothing is bound, because the slot has no data of its own to show.
     */
    @Override
    public void convert(BaseViewHolder helper, BaseAddBean data, int position) {
    }
}

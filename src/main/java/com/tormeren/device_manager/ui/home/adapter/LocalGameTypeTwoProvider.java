/*
 * Reuses the type 1 layout and binding for view type 2 items, differing only in making the tag
 * visible.
 */
package com.tormeren.device_manager.ui.home.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.device_manager.R;

/**
 * 类型 2 的游戏格子：同类型 1，另标出"已有配置"。
 */
public class LocalGameTypeTwoProvider extends LocalGameTypeOneProvider {

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public void convert(BaseViewHolder helper, LocalGameBean data, int position) {
        super.convert(helper, data, position);
        // Must come after super.convert, which hides the tag.
        helper.setVisible(R.id.tv_tag, true);
    }
}

/*
 * Grid cell provider for view type 1 game items. It binds the app icon, looked up by package name,
 * and the display name into the square item layout.
 */
package com.tormeren.device_manager.ui.home.adapter;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.device_manager.R;

/**
 * 类型 1 的游戏格子：图标与名称。
 */
public class LocalGameTypeOneProvider extends BaseItemProvider<LocalGameBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.device_item_local_game_square;
    }

    @Override
    public void convert(BaseViewHolder helper, LocalGameBean data, int position) {
        helper.setImageDrawable(R.id.iv_icon, AppUtils.getAppIcon(data.packageName));
        helper.setText(R.id.tv_name, data.name);
        // Hidden here; LocalGameTypeTwoProvider calls this method and then shows the tag again.
        helper.setVisible(R.id.tv_tag, false);
    }
}

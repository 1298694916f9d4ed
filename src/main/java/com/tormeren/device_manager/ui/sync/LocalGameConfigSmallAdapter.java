/*
 * Shows local games as small tiles with the installed app's icon and name, and places a cover view
 * over unselected ones.
 */
package com.tormeren.device_manager.ui.sync;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.device_manager.R;

/**
 * 游戏配置列表
 */
public class LocalGameConfigSmallAdapter extends BaseQuickAdapter<LocalGameBean, BaseViewHolder> {

    public LocalGameConfigSmallAdapter() {
        super(R.layout.device_item_local_game_config_small);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalGameBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, LocalGameBean item) {
        // The icon is looked up from the installed package on each bind and is not stored in the
        // bean.
        helper.setImageDrawable(R.id.iv_icon, AppUtils.getAppIcon(item.packageName));
        helper.setText(R.id.tv_name, item.name);
        View viewCover = helper.getView(R.id.view_cover);
        // The visibility is set in both branches because rows are recycled and a cover left from
        // another game would otherwise persist.
        if (item.selected) {
            viewCover.setVisibility(View.GONE);
        } else {
            viewCover.setVisibility(View.VISIBLE);
        }
    }
}

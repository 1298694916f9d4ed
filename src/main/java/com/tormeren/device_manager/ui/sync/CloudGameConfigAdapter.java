/*
 * Binds cloud game configurations into swipeable rows with a device-type icon and download and
 * delete buttons. Taps on those buttons go to the adapter's child-click listener, and the rename
 * icon is hidden. Selection is not kept in the beans: every bind clears the checkbox, and the
 * caller learns of changes only through ItemActionListener. When the constructor flag locks
 * swiping, both swipe directions are disabled and tapping a row's content also reports
 * onItemClick.
 */
package com.tormeren.device_manager.ui.sync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.device_manager.R;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

/**
 * 游戏配置列表
 */
public class CloudGameConfigAdapter extends BaseQuickAdapter<CloudConfigBean, BaseViewHolder> {
    //是否不允许滑动餐单
    private final boolean swipeLocked;
    /**
     * May stay null; every callback is skipped while no listener is set.
     */
    private ItemActionListener actionListener;


    public CloudGameConfigAdapter(boolean swipeLocked) {
        super(R.layout.device_item_local_game_config);
        this.swipeLocked = swipeLocked;
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudConfigBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, CloudConfigBean item) {
        helper.setText(R.id.tv_name, item.title);
        int iconRes = R.drawable.main_ic_device_game_pad_gray;
        // Version 1 and any unlisted value use the gamepad icon; 3 shows the half gamepad and 2
        // keyboard and mouse.
        switch (item.version) {
            case 1:
                iconRes = R.drawable.main_ic_device_game_pad_gray;
                break;
            case 3:
                iconRes = R.drawable.main_ic_device_game_pad_half_gray;
                break;
            case 2:
                iconRes = R.drawable.main_ic_device_keyboard_mouse_gray;
                break;
        }
        helper.setImageResource(R.id.iv_device_type, iconRes);
        helper.setVisible(R.id.iv_rename, false);
        helper.addOnClickListener(R.id.iv_upload_download);
        helper.addOnClickListener(R.id.iv_delete);
        helper.setImageResource(R.id.iv_upload_download, R.drawable.main_ic_download_white);
        CheckBox cbSelect = helper.getView(R.id.cb_select);
        if (item.showSelect) {
            cbSelect.setVisibility(View.VISIBLE);
            // Runs before the checked listener below is replaced. On a recycled row that was
            // checked, the earlier listener therefore fires onItemChecked with false for this
            // holder's position.
            cbSelect.setChecked(false);
        } else {
            cbSelect.setVisibility(View.GONE);
        }
        helper.setOnClickListener(R.id.content, v -> onItemClick(cbSelect, helper, v));
        helper.setOnCheckedChangeListener(R.id.cb_select, (buttonView, isChecked) -> onCheckChanged(helper, buttonView, isChecked));
        EasySwipeMenuLayout easySwipeMenuLayout = helper.getView(R.id.easy_swipe_menu);
        easySwipeMenuLayout.setCanRightSwipe(!swipeLocked);
        easySwipeMenuLayout.setCanLeftSwipe(!swipeLocked);
    }

    /**
     * Item 点击
     */
    private void onItemClick(CheckBox cbSelect, BaseViewHolder helper, View v) {
        if (cbSelect.getVisibility() == View.VISIBLE) {
            // Toggling the box fires its checked listener, so a content tap in select mode also
            // reports onItemChecked.
            cbSelect.setChecked(!cbSelect.isChecked());
        }
        // 是否不允许滑动餐单
        if (swipeLocked) {
            if (actionListener != null) {
                // getAdapterPosition() can be -1 (RecyclerView.NO_POSITION) while the list is
                // being updated, so listeners may receive that value.
                actionListener.onItemClick(helper.getAdapterPosition());
            }
        }
    }

    /**
     * Item CheckBox 点击事件
     */
    private void onCheckChanged(BaseViewHolder helper, CompoundButton buttonView, boolean isChecked) {
        if (actionListener != null) {
            actionListener.onItemChecked(helper.getAdapterPosition(), isChecked);
        }
    }

    /**
     * 设置 Item Action 变化
     */
    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * @Description Item 事件回调
     */
    public interface ItemActionListener {

        /**
         * Item 点击
         */
        void onItemClick(int pos);

        /**
         * CheckBox 点击
         */
        void onItemChecked(int pos, boolean checked);
    }
}

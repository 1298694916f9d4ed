/*
 * Binds locally saved game configurations into swipeable rows with rename, transfer and delete
 * buttons, all reported through the adapter's child-click listener. The downloadMode flag picks
 * the transfer icon for every row: download when true, upload when false. The checkbox appears
 * only for beans with showSelect, is cleared on each bind, and reports changes with the holder's
 * adapter position. Content taps toggle it and, with swiping locked, also send onItemClick.
 */
package com.tormeren.device_manager.ui.sync;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.device_manager.R;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

/**
 * 游戏配置列表
 */
public class LocalGameConfigAdapter extends BaseQuickAdapter<EntitySimpleConfig, BaseViewHolder> {
    //上传: false
    //下载: true
    private final boolean downloadMode;
    //是否不允许滑动餐单
    private final boolean swipeLocked;
    /**
     * Set through setActionListener. While it is null, clicks and checks still update the views
     * but nothing is reported.
     */
    private ItemActionListener actionListener;


    public LocalGameConfigAdapter(boolean downloadMode, boolean swipeLocked) {
        super(R.layout.device_item_local_game_config);
        this.downloadMode = downloadMode;
        this.swipeLocked = swipeLocked;
    }

    @Override
    protected void convert(BaseViewHolder helper, EntitySimpleConfig item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, EntitySimpleConfig item) {
        helper.setText(R.id.tv_name, item.getName());
        int iconRes = R.drawable.main_ic_device_game_pad_gray;
        // Unlisted versions keep the gamepad icon set above; 2 shows keyboard and mouse, and 3 the
        // half gamepad.
        switch (item.getVersion()) {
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
        helper.addOnClickListener(R.id.iv_rename);
        helper.addOnClickListener(R.id.iv_upload_download);
        helper.addOnClickListener(R.id.iv_delete);
        // Only the icon changes with the mode. The click is reported under the same id either way,
        // so the listener must know which mode it serves.
        if (downloadMode) {
            helper.setImageResource(R.id.iv_upload_download, R.drawable.main_ic_download_white);
        } else {
            helper.setImageResource(R.id.iv_upload_download, R.drawable.main_ic_upload_white);
        }
        CheckBox cbSelect = helper.getView(R.id.cb_select);
        if (item.showSelect) {
            cbSelect.setVisibility(View.VISIBLE);
            // Cleared on every bind because the checked state is not stored in the bean, so the
            // caller must track it from onItemChecked. On a recycled row the previous listener is
            // still attached and reports this uncheck.
            cbSelect.setChecked(false);
        } else {
            cbSelect.setVisibility(View.GONE);
        }
        helper.setOnClickListener(R.id.content, v -> onItemClick(cbSelect, helper, v));
        helper.setOnCheckedChangeListener(R.id.cb_select, (buttonView, isChecked) -> onCheckChanged(helper, buttonView, isChecked));
        EasySwipeMenuLayout easySwipeMenuLayout = helper.getView(R.id.easy_swipe_menu);
        easySwipeMenuLayout.setCanRightSwipe(!swipeLocked);
        // With swipeLocked the menu cannot open in either direction, and only in that case are
        // content taps reported through onItemClick.
        easySwipeMenuLayout.setCanLeftSwipe(!swipeLocked);
    }

    /**
     * Item 点击
     */
    private void onItemClick(CheckBox cbSelect, BaseViewHolder helper, View v) {
        if (cbSelect != null && cbSelect.getVisibility() == View.VISIBLE) {
            cbSelect.setChecked(!cbSelect.isChecked());
        }
        // 是否不允许滑动餐单
        if (swipeLocked) {
            if (actionListener != null) {
                // The position is -1 if the row is being removed or the list is mid-update.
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

/*
 * Shows firmware releases one row each, and marks the first row as the newest with an active
 * Bluetooth icon and a suffix on its title. Release notes start limited to three lines. After
 * layout, a toggle appears only if the last line was cut off, and tapping it switches between full
 * and three-line height. The constructor flag shows or hides the install button on every row, and
 * taps on it go to the adapter's child-click listener.
 */
package com.tormeren.device_manager.ui.firmware_update.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;

public class FirmwareInfoAdapter extends BaseQuickAdapter<FirmwareInfoBean, BaseViewHolder> {

    private boolean showInstall = false;

    public FirmwareInfoAdapter(boolean showInstall) {
        super(R.layout.device_layout_item_firmware_info);
        this.showInstall = showInstall;
    }

    @Override
    protected void convert(BaseViewHolder helper, FirmwareInfoBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, FirmwareInfoBean item) {
        helper.setText(R.id.tv_date, item.date);
        helper.setText(R.id.tv_firmware_info, item.desc);
        // Position 0 is treated as the latest release, so the data must be ordered newest first.
        helper.setImageResource(R.id.iv_bluetooch, helper.getAdapterPosition() == 0 ? R.drawable.device_ic_bluetooth_active : R.drawable.device_ic_bluetooth_inactive);
        helper.setText(R.id.tv_version_name, helper.getAdapterPosition() == 0 ? item.title +"("+ mContext.getString(R.string.device_latest)+")" : item.title);
        helper.addOnClickListener(R.id.tv_install);
        helper.getView(R.id.tv_install).setVisibility(showInstall ? View.VISIBLE : View.GONE);
        //固件更新信息折叠功能
        TextView tvContent = helper.getView(R.id.tv_firmware_info);
        TextView tvMore = helper.getView(R.id.tv_more);
        // A recycled row may have been expanded for another release: each row starts collapsed.
        tvContent.setMaxLines(3);
        tvMore.setText(R.string.more);
        // Posted because getLayout() stays null until the text is measured, and checking at once
        // would always hide the toggle.
        tvContent.post(() -> updateMoreVisibility(tvContent, tvMore));
        tvMore.setOnClickListener(v -> toggleExpand(tvMore, tvContent, v));
    }

    private static void updateMoreVisibility(TextView tvContent, TextView tvMore) {
        int line = 0;
        if (tvContent != null && tvContent.getLayout() != null) {
            // Counts the ellipsized characters on the last line; zero, or no layout yet, leaves
            // the toggle hidden.
            line = tvContent.getLayout().getEllipsisCount(tvContent.getLineCount() - 1);
        }
        if (line > 0) {
            tvMore.setVisibility(View.VISIBLE);

        } else {
            tvMore.setVisibility(View.GONE);
        }
    }

    private static void toggleExpand(TextView tvMore, TextView tvContent, View v) {
        // The expanded state lives only in the toggle's label: "more" means collapsed, so a max
        // height of one screen replaces the three-line limit. Any other label leaves the row
        // unchanged.
        if (tvMore.getContext().getString(R.string.more).equals(tvMore.getText().toString())) {
            tvMore.setText(R.string.collapsed_string);
            tvContent.setMaxHeight(tvContent.getResources().getDisplayMetrics().heightPixels);
        } else if (tvMore.getContext().getString(R.string.collapsed_string).equals(tvMore.getText().toString())) {
            tvMore.setText(R.string.more);
            // Revert to collapsed state (max 3 lines)
            tvContent.setMaxLines(3);
        }
    }
}

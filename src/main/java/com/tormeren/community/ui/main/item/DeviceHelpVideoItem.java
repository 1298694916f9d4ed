/*
 * Binds one device entry into a row, showing the device's short name, its background picture, and
 * a change button with an expand icon. The adapter inflates getLayoutRes, builds the holder
 * through createViewHolder and createItemViewHolder, and calls bindViewHolder, which casts the
 * holder and calls bindItemData. A partial update can pass a new DeviceBean as the first payload,
 * and that bean replaces the stored model before the views are filled.
 */
package com.tormeren.community.ui.main.item;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.community.R;
import com.tormeren.data.bean.DeviceBean;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

public class DeviceHelpVideoItem extends AbstractModelItem {
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItemData(adapter, (DeviceHelpVideoViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createItemViewHolder(view, adapter);
    }

    public DeviceHelpVideoItem(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.community_item_device_help_video;
    }

    public DeviceHelpVideoViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new DeviceHelpVideoViewHolder(view, adapter);
    }

    public void bindItemData(FlexibleAdapter<IFlexible> adapter, DeviceHelpVideoViewHolder holder, int position, List<Object> payload) {
        // When payloads are present, the first one must be a DeviceBean, otherwise the cast throws
        // a ClassCastException. It becomes the item's model, so later full binds also show the new
        // device.
        if (payload != null && payload.size() > 0) {
            setModel(((DeviceBean) payload.get(0)));
        }
        holder.nameView.setText(((DeviceBean) getModel()).getDeviceShortName());
        Glide.with(holder.iconView).load(((DeviceBean) getModel()).getDeviceBgPic()).into(holder.iconView);
        // The expand drawable goes in the end (right) slot, and the other slots are cleared with
        // 0.
        holder.changeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_expand, 0);
    }

    public static class DeviceHelpVideoViewHolder extends FlexibleViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private Button changeButton;

        DeviceHelpVideoViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            iconView = itemView.findViewById(R.id.iv_device);
            nameView = itemView.findViewById(R.id.tv_device_name);
            changeButton = itemView.findViewById(R.id.btn_change);
            // Button clicks are routed to the holder itself, which FlexibleViewHolder handles as a
            // click on the row, so the adapter's item-click listener receives them.
            changeButton.setOnClickListener(this);
        }
    }
}

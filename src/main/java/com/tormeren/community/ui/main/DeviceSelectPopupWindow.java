/*
 * Popup with a vertical list of devices. Each row shows the device's short name and picture, and
 * the row whose device is the selected one has its name drawn in the primary color. A tap reports
 * this popup and the row's adapter position to the listener, which can then dismiss the window,
 * since a tap on a row does not close it here.
 */
package com.tormeren.community.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.community.R;
import com.tormeren.data.bean.DeviceBean;

import java.util.List;

/**
 * 切换设备: 列出所有设备, 当前设备文字为主题色; 点一项回调其序号
 */
public class DeviceSelectPopupWindow extends PopupWindow {

    public interface OnDeviceSelectListener {
        void onDeviceSelect(PopupWindow window, int which);
    }

    private OnDeviceSelectListener listener;

    public DeviceSelectPopupWindow(Context context, List<DeviceBean> devices, DeviceBean selected) {
        // Full width, with a height that wraps the list, and focusable, so the popup takes input
        // while shown.
        super(LayoutInflater.from(context).inflate(R.layout.community_popup_device_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set together with outside touch, so a touch outside the popup dismisses
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        RecyclerView list = getContentView().findViewById(R.id.rv_device);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.community_item_device_select, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DeviceBean device = devices.get(position);
                TextView name = holder.itemView.findViewById(R.id.tv_device_name);
                name.setText(device.getDeviceShortName());
                // The selected row is found by reference, so selected must be the very instance
                // held in devices; an equal copy is not highlighted.
                name.setTextColor(context.getResources().getColor(device == selected ? R.color.colorPrimary : R.color.colorTextPrimary));
                ((ImageView) holder.itemView.findViewById(R.id.iv_device)).setImageResource(device.getDevicePic());
                // The listener is read at click time, so it may be set after the popup is built;
                // with none set, a tap does nothing.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read when clicked rather than captured at bind time; it
                        // is NO_POSITION (-1) while the adapter is mid-update.
                        listener.onDeviceSelect(DeviceSelectPopupWindow.this, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return devices.size();
            }
        });
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }
}

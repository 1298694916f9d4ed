package com.tormeren.apex_space.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.device_manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制宏的动作列表：每行一步，显示按下的按键和到下一步的延迟，点延迟可修改。
 * 列表放在滚动框里，所以每次换数据后把 ListView 撑到全部行的高度。
 */
public class MacroActionAdapter extends BaseAdapter {

    /** 一个宏最多 20 步；第 21 步只用来给第 20 步计时 */
    private static final int MAX_STEPS = 20;

    public interface MacroActionListener {
        void onTimeClick(int position);

        void onRecordFinished();
    }

    private final Context context;
    private final ListView listView;
    private final List<SpaceMacroActionBean> data = new ArrayList<>();
    private MacroActionListener listener;
    private int currentPosition = -1;

    public MacroActionAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setOnActionListener(MacroActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<SpaceMacroActionBean> actions) {
        data.clear();
        data.addAll(actions);
        refresh();
        if (actions.size() > MAX_STEPS && listener != null) {
            listener.onRecordFinished();
        }
    }

    /** 高亮的行，-1 表示不高亮 */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        refresh();
    }

    private void refresh() {
        notifyDataSetChanged();
        int height = 0;
        for (int i = 0; i < getCount(); i++) {
            View row = getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight() + listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return Math.min(data.size(), MAX_STEPS);
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(R.layout.space_layout_setting_make_macro_detail_item, parent, false);
        SpaceMacroActionBean action = data.get(position);
        StringBuilder keys = new StringBuilder();
        if (action.getListKey() != null) {
            for (Integer key : action.getListKey()) {
                keys.append(keys.length() == 0 ? "" : " + ").append(ApexConfig.getKeyName(key));
            }
        }
        ((TextView) row.findViewById(R.id.tv_step)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.tv_keys)).setText(keys.length() == 0 ? "—" : keys);
        TextView delay = row.findViewById(R.id.tv_delay);
        delay.setText(action.getDelayTime() < 0 ? "…" : action.getDelayTime() + "毫秒");
        delay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeClick(position);
            }
        });
        row.setSelected(position == currentPosition);
        return row;
    }
}

/*
 * One row of a settings list, inflated through BaseCustomView. initView finds the child views and
 * applies the ov_title, ov_icon and ov_notice attributes, and the setters later change the notice
 * text, the red dot and the unread count at runtime. The child view fields are assigned in
 * initView, so the setters depend on it having run.
 */
package com.tormeren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.R;
import com.tormeren.base.common.BaseCustomView;

/**
 * 设置列表的一行: 图标、标题 (xml 属性 ov_icon / ov_title), 右侧说明文字、红点或消息数, 以及箭头。
 */
public class OperateView extends BaseCustomView {

    private TextView noticeView;
    private TextView messageView;
    private View dotView;

    public OperateView(Context context) {
        super(context);
    }

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_view_operate;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        noticeView = findViewById(R.id.tv_operate_notice);
        messageView = findViewById(R.id.tv_operate_message);
        dotView = findViewById(R.id.v_operate_dot);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OperateView);
        ((TextView) findViewById(R.id.tv_operate_title)).setText(a.getString(R.styleable.OperateView_ov_title));
        ImageView icon = findViewById(R.id.iv_operate_icon);
        int iconRes = a.getResourceId(R.styleable.OperateView_ov_icon, 0);
        // A missing ov_icon resolves to 0, which is no resource, so the icon view is hidden rather
        // than left empty.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(GONE);
        }
        // A missing ov_notice gives null, which leaves the notice text empty.
        setNotice(a.getString(R.styleable.OperateView_ov_notice));
        // Recycling comes after the last attribute read, because the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    /** 右侧说明文字 */
    public void setNotice(String notice) {
        noticeView.setText(notice);
    }

    public void showDot(boolean show) {
        dotView.setVisibility(show ? VISIBLE : GONE);
    }

    /** 未读消息数; 0 或以下不显示 */
    public void setMessageNotice(int count) {
        messageView.setVisibility(count > 0 ? VISIBLE : GONE);
        // For example 5 shows "5" and 150 shows "99+"; for 0 the text "0" is still set, but the
        // view is hidden.
        messageView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}

/*
 * Shows one settings row: a title, either a text value or a colour swatch, a direction icon, and
 * an optional cover that blocks input. Clicking the row collapses the icon and tells an
 * OperateListener to expand or collapse, alternating on each click that reaches a listener.
 * resetExpanded makes the next click report expand again.
 */
package com.tormeren.apex_space.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.apex_space.keys.DirectionIcons;
import com.tormeren.base.common.BaseCustomView;
import com.tormeren.device_manager.R;
import com.zhy.autolayout.AutoLinearLayout;

public class DeviceSettingLedView extends BaseCustomView {

    private AutoLinearLayout typeLayout;
    private ImageView directionImage,colorImage;
    private TextView typeName;
    private TextView typeTitle;
    private boolean expanded = true;
    private OperateListener operateListener;
    private View coverView;
    public DeviceSettingLedView(Context context) {
        super(context);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeviceSettingLedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_view_setting_led;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        // initView looks up children by id, so each of these ids must exist in the layout returned
        // by getLayoutId.
        typeLayout = findViewById(R.id.al_layout_type);
        directionImage = findViewById(R.id.iv_image_direction_type);
        typeName = findViewById(R.id.tv_type_name);
        typeTitle = findViewById(R.id.tv_type_title);
        colorImage = findViewById(R.id.iv_image_color);
        coverView = findViewById(R.id.view_layout_cover);
        typeLayout.setOnClickListener(this::onItemClick);
    }

    /**
     * The icon is collapsed on every click, even one that reports onExpand. expanded starts true,
     * so the first click calls onExpand and the second calls onCollapse. With no listener set, the
     * flag stays unchanged.
     */
    private void onItemClick(View v) {
        collapseDirection();
        if (operateListener != null) {
            if (expanded) {
                operateListener.onExpand();
            } else {
                operateListener.onCollapse();
            }
            expanded = !expanded;
        }
    }

    public void setTypeAndColor(int colorMode,int postion){
        // colorMode 1 shows the text value; any other value shows the colour swatch instead.
        if (colorMode==1){
            typeName.setVisibility(VISIBLE);
            colorImage.setVisibility(GONE);
        }else {
            typeName.setVisibility(GONE);
            colorImage.setVisibility(VISIBLE);
        }
        // Positions 0 to 3 pick the title; any other value leaves the current title as it was.
        switch (postion){
            case 0:
                typeTitle.setText(R.string.space_setting_led_view_type_title);
                break;
            case 1:
                typeTitle.setText(R.string.space_setting_led_view_color_title);
                break;
            case 2:
                typeTitle.setText(R.string.space_setting_led_view_color1_title);
                break;
            case 3:
                typeTitle.setText(R.string.space_setting_led_view_color2_title);
                break;
        }
    }
    public void resetExpanded() {
        expanded = true;
    }

    public interface OperateListener {
        void onExpand();// 展开
        void onCollapse();// 收起
    }

    public void setCoverView(boolean isCover){
        if (isCover){
            // getBackground returns null when the cover view has no background, so the cover needs
            // one for this call to work. Alpha 150 of 255 is about 59% opaque, and disabling
            // typeLayout stops row clicks while covered.
            Drawable drawable = coverView.getBackground();
            drawable.setAlpha(150); // 设置透明度值为150（范围0-255）
            coverView.setVisibility(VISIBLE);
            typeLayout.setEnabled(false);
        }else {
            typeLayout.setEnabled(true);
            coverView.setVisibility(GONE);
        }
    }
    public void setStateText(String desc) {
        // Null or empty text is ignored, so the previous value stays.
        if (!TextUtils.isEmpty(desc)) {
            typeName.setText(desc);
        }
    }
    public void setImageIconBackgroundColor(int colorId) {
        // setBackgroundColor takes a colour int, so colorId is used as a colour value and is not
        // looked up as a resource.
        colorImage.setBackgroundColor(colorId);
    }
    /**
     * Because the parameter is a boxed Integer, this overloads View's setBackgroundResource(int)
     * rather than replacing it. A call with an int argument picks the View method and sets this
     * whole view's background; only an Integer argument reaches the swatch. A null argument fails
     * when unboxed.
     */
    public void setBackgroundResource(Integer id){
        colorImage.setBackgroundResource(id);
    }
    public void collapseDirection() {
        DirectionIcons.setExpanded(directionImage, false);
    }

    public void expandDirection() {
        DirectionIcons.setExpanded(directionImage, true);
    }

    public void setOperateListener(OperateListener listener) {
        this.operateListener = listener;
    }
}

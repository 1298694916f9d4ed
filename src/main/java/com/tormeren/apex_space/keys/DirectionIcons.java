package com.tormeren.apex_space.keys;

import android.widget.ImageView;

/**
 * 设置行右侧的箭头：展开朝上，收起朝下
 */
public class DirectionIcons {

    public static void setExpanded(ImageView view, boolean expanded) {
        view.setRotation(expanded ? 180f : 0f);
    }
}

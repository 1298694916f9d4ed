/*
 * Animates an expand arrow through half a turn about its centre over 300 ms and keeps the final
 * angle.
 */
package com.tormeren.base.util;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ViewUtil {

    public static void rotateArrow(ImageView expandArrow, boolean isExpand) {
        if (expandArrow == null) return;
        //让剪头旋转动画
        RotateAnimation rotateAnimation;
        // Before layout the size is zero, so the pivot falls at the top-left corner.
        float middleXofArrow = expandArrow.getWidth() / 2.0f;
        float middleYofArrow = expandArrow.getHeight() / 2.0f;
        // Expanding turns the arrow from 180 back to 0 degrees; collapsing turns it from 0 to 180.
        if (isExpand) {
            rotateAnimation = new RotateAnimation(180, 0, middleXofArrow, middleYofArrow);
        } else {
            //收起的动画
            rotateAnimation = new RotateAnimation(0, 180, middleXofArrow, middleYofArrow);
        }
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        expandArrow.startAnimation(rotateAnimation);
    }
}

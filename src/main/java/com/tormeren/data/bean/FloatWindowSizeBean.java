/*
 * Stores a floating window's size and start position.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public class FloatWindowSizeBean implements Serializable {
    public int floatWindowWidth;
    public int floatWindowHeight;
    public int[] floatWindowStartPosition;

    public FloatWindowSizeBean() {
        floatWindowStartPosition = new int[2];
    }

    /**
     * Float arithmetic avoids integer truncation, so a width of 640 gives 0.5.
     */
    public float getScreenScale() {
        return 1f * floatWindowWidth / 1280f;
    }
}

/*
 * Adds no behaviour of its own.
 */
package com.tormeren.base.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * BaseCustomView 的另一个名字。
 */
public abstract class BaseLayoutView extends BaseCustomView {

    /**
     * Each constructor passes straight to the matching BaseCustomView one, so inflation and
     * initView happen there.
     */
    public BaseLayoutView(Context context) {
        super(context);
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

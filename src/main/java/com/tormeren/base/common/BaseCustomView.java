/*
 * Base for composite views. Every constructor chains to the four-argument one, which inflates the
 * subclass layout into this FrameLayout and then calls initView.
 */
package com.tormeren.base.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 自定义组合控件基类: 构造时把 getLayoutId() 的布局填进自己, 再调用 initView。
 */
public abstract class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context) {
        this(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // attachToRoot true makes the layout's root a child of this view.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // Runs inside the superclass constructor, before subclass field initializers. A field with
        // an initializer would overwrite what initView set, and getLayoutId must not depend on
        // subclass fields.
        initView(attrs);
    }

    protected abstract int getLayoutId();

    /** 布局已填入, 可以 findViewById; attrs 为 xml 里的属性 */
    protected void initView(AttributeSet attrs) {
    }
}

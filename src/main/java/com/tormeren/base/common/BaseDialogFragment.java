/*
 * Base dialog fragment: inflates the subclass layout as its content and, through RxDialogFragment,
 * lets streams bind to its lifecycle.
 */
package com.tormeren.base.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle3.components.support.RxDialogFragment;

/**
 * 对话框基类: 填充 getLayoutId() 的布局, bindToLifecycle() 随对话框结束订阅。
 */
public abstract class BaseDialogFragment extends RxDialogFragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false, because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
}

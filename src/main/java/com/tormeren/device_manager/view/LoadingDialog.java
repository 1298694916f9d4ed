/*
 * Plain Dialog subclass whose constructor only passes the context to Dialog.
 */
package com.tormeren.device_manager.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}

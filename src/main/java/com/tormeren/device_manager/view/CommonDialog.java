/*
 * Plain Dialog subclass whose constructor only passes the context to Dialog.
 */
package com.tormeren.device_manager.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 通用对话框。
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }
}

/*
 * A confirm dialog configured entirely through a Builder. build hands the Builder itself to a new
 * dialog, and onCreateView reads it to fill in the title and content and to show either the single
 * button or the two-button row. The Builder lives only in a field and is never put into the
 * arguments, so a dialog the system recreates has no Builder and dismisses itself in onCreate. A
 * button without a listener just closes the dialog; a button with one leaves closing to the
 * listener.
 */
package com.tormeren.base.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tormeren.base.R;

/**
 * 通用确认对话框: 标题、内容, 以及左右两个按钮或一个按钮。用 {@link Builder} 创建。
 */
public class FZDialog extends DialogFragment {

    /** 按钮点击, 参数是对话框本身 (由回调决定是否关闭) */
    public interface OnActionListener {
        void onAction(DialogFragment dialog);
    }

    /**
     * Null after the system recreates the dialog, and also when the dialog is made without build.
     */
    private Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 监听器无法保存, 重建后的对话框直接关闭
        if (builder == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_dialog_fz, container, false);
        if (builder == null) {
            // Returns the bare layout while the recreated dialog is being dismissed, which keeps
            // the code below from reading a null builder.
            return view;
        }
        setCancelable(builder.cancelable);
        setText(view, R.id.tv_dialog_title, builder.title);
        setText(view, R.id.tv_dialog_content, builder.content);
        // Single mode depends only on singleText: after setSingleButtonText("OK") the two-button
        // row is hidden even if positive and negative texts were set.
        boolean single = builder.singleText != null;
        view.findViewById(R.id.ll_dialog_two_buttons).setVisibility(single ? View.GONE : View.VISIBLE);
        // Colour 0 means the single button keeps the text colour from the layout.
        bindButton(view, R.id.btn_dialog_single, builder.singleText, 0, builder.singleListener);
        // The pair is bound in single mode as well; it is only hidden together with its row.
        bindButton(view, R.id.btn_dialog_negative, builder.negativeText, builder.negativeColor, builder.negativeListener);
        bindButton(view, R.id.btn_dialog_positive, builder.positiveText, builder.positiveColor, builder.positiveListener);
        return view;
    }

    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        // Only null hides the view; an empty string still shows an empty TextView.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(View root, int id, String text, int colorRes, OnActionListener listener) {
        TextView button = root.findViewById(id);
        // A null button text keeps the label that comes from the layout.
        if (text != null) {
            button.setText(text);
        }
        // 0 is the Builder's default and means no colour was chosen.
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(root.getContext(), colorRes));
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction(this);
            } else {
                dismissAllowingStateLoss();
            }
        });
        // Only the single button hides itself by its own text; the two others follow the
        // visibility of ll_dialog_two_buttons.
        if (id == R.id.btn_dialog_single) {
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private String singleText;
        private int positiveColor;
        private int negativeColor;
        /**
         * Dialogs can be dismissed with back or an outside touch unless this is turned off.
         */
        private boolean cancelable = true;
        private OnActionListener positiveListener;
        private OnActionListener negativeListener;
        private OnActionListener singleListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        /** 设置后只显示这一个按钮 */
        public Builder setSingleButtonText(String text) {
            this.singleText = text;
            return this;
        }

        public Builder setPositiveColor(int colorRes) {
            this.positiveColor = colorRes;
            return this;
        }

        public Builder setNegativeColor(int colorRes) {
            this.negativeColor = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveListener(OnActionListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnActionListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setSingleButtonListener(OnActionListener listener) {
            this.singleListener = listener;
            return this;
        }

        public FZDialog build() {
            FZDialog dialog = new FZDialog();
            // The Builder is shared by reference, so setters called on it after build but before
            // the view is created still take effect.
            dialog.builder = this;
            return dialog;
        }

        public FZDialog show(FragmentManager fragmentManager, String tag) {
            FZDialog dialog = build();
            // Uses DialogFragment.show, which commits normally, unlike
            // ActivityFragmentUtils.showDialogFragment with its state-loss-tolerant commit.
            dialog.show(fragmentManager, tag);
            return dialog;
        }
    }
}

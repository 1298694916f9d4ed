/*
 * Builds the update prompt from a Builder that collects the text, cancelability, force flag and
 * three click listeners. A forced update hides the cancel button and sends the confirm click to
 * forceUpdateListener instead of confirmListener. Listeners are read from the builder when a
 * button is clicked, and each button falls back to dismissing the dialog when its listener is
 * null.
 */
package com.tormeren.qiji.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.tormeren.qiji.R;

/**
 * The new-version dialog: the release notes, and update now or later; a forced update offers
 * only the update.
 */
public class UpdateDialog extends AppCompatDialog {

    private UpdateDialog(Activity activity, Builder builder) {
        super(activity);
        setContentView(R.layout.main_dialog_update);
        // Independent of force: a forced dialog can still be cancelled with the back key unless
        // setCancelable(false) is also called.
        setCancelable(builder.cancelable);
        ((TextView) findViewById(R.id.tv_update_content)).setText(builder.content);
        View cancel = findViewById(R.id.btn_update_cancel);
        cancel.setVisibility(builder.force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> call(builder.cancelListener));
        findViewById(R.id.btn_update_confirm).setOnClickListener(
                v -> call(builder.force ? builder.forceUpdateListener : builder.confirmListener));
    }

    /**
     * A listener takes over the click completely: it receives the dialog and must dismiss it
     * itself if it should close; only a null listener dismisses here.
     */
    private void call(OnClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public interface OnClickListener {
        void onClick(AppCompatDialog dialog);
    }

    public static class Builder {
        private String content;
        private boolean cancelable = true;
        private boolean force;
        private OnClickListener forceUpdateListener;
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setForceUpdateListener(OnClickListener listener) {
            forceUpdateListener = listener;
            return this;
        }

        public Builder setConfirmListener(OnClickListener listener) {
            confirmListener = listener;
            return this;
        }

        public Builder setCancelListener(OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that keeps a reference to this builder.
         */
        public UpdateDialog build(Activity activity) {
            return new UpdateDialog(activity, this);
        }
    }
}

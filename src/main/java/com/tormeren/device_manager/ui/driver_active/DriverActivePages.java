/*
 * Shows one of two fixed explanation dialogs for the driver activation screen. Each public method
 * only picks a title and content string resource and hands them to show, which builds an FZDialog
 * with a single confirm button.
 */
package com.tormeren.device_manager.ui.driver_active;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.base.widget.FZDialog;
import com.tormeren.device_manager.R;

/**
 * 激活页上的两段说明：用电脑激活、如何选择模式。
 */
public class DriverActivePages {

    public static void openActiveComputer(Context context) {
        show(context, R.string.device_active_computer_title, R.string.device_active_computer_content);
    }

    public static void openChooseAdvise(Context context) {
        show(context, R.string.device_choose_advise_title, R.string.device_choose_advise_content);
    }

    /**
     * The dialog needs a FragmentManager, so any other Context type makes this a silent no-op.
     * Both dialogs share one fragment tag.
     */
    private static void show(Context context, int title, int content) {
        if (context instanceof FragmentActivity) {
            new FZDialog.Builder()
                    .setTitle(context.getString(title))
                    .setContent(context.getString(content))
                    .setSingleButtonText(context.getString(R.string.confirm))
                    .show(((FragmentActivity) context).getSupportFragmentManager(), "driver_active_page");
        }
    }
}

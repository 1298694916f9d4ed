/*
 * Finishes as soon as it is created, so it never shows any content.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Nordic DFU service that opens NotificationActivity from its notification and turns off the
 * library's debug mode.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService
        extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Taps on the DFU notification open NotificationActivity
        return NotificationActivity.class;
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}

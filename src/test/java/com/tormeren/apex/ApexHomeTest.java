/*
 * Checks the gate in front of the apex settings. With an Apex 2 connected, both the key and the
 * LED settings screens open. With no pad, a warning dialog offers to connect. With a Q1, a second
 * dialog only lets the user look. openHome reaches SpaceHomeActivity the way a user does, from the
 * device tab of MainActivity.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.tormeren.apex_space.ui.SpaceHomeActivity;
import com.tormeren.device_manager.ui.connection.DeviceConnectionActivity;
import com.tormeren.apex_space.ui.SpaceSettingKeyActivity;
import com.tormeren.apex_space.ui.SpaceSettingLedActivity;
import com.tormeren.device_manager.R;
import com.tormeren.qiji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The apex home, reached from the home's device tab, lets the key and LED settings open
 * only for a connected pad of type 3; otherwise it warns, and offers to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class ApexHomeTest extends PadTest {

    private SpaceHomeActivity openHome() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The apex entry sits on the device tab, so that tab is checked and the looper run before
        // the entry is clicked.
        main.<RadioGroup>findViewById(R.id.main_tabs).check(R.id.main_tab_device);
        idle();
        click(main, R.id.btn_apex_space);
        return next(main, SpaceHomeActivity.class);
    }

    @Test
    public void connectedApexOpensKeyAndLedSettings() {
        connect("Apex 2");
        SpaceHomeActivity home = openHome();
        click(home, R.id.tv_setting_key);
        // getNextStartedActivity takes the intent off the queue, so the next assertion sees the
        // LED screen's start and not the key screen's again.
        assertEquals(SpaceSettingKeyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.tv_setting_led);
        assertEquals(SpaceSettingLedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheRightPadTheEntriesWarn() {
        SpaceHomeActivity home = openHome();
        click(home, R.id.tv_setting_led);
        DialogFragment warn = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("space_home_warn");
        assertNotNull("disconnected: offer to connect", warn);
        // The positive button must both start DeviceConnectionActivity and dismiss the warning,
        // and the null lookup below checks the dismissal.
        warn.getView().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
        assertEquals(DeviceConnectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("space_home_warn"));

        // A pad of another model makes the key entry show the just-look dialog and start nothing,
        // so the start queue stays empty.
        connect("Q1");
        click(home, R.id.tv_setting_key);
        assertNotNull("not an apex pad: just look", home.getSupportFragmentManager().findFragmentByTag("space_home_just_look"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

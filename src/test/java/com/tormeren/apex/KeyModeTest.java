/*
 * Drives the key setting chooser with a connected Apex 2. Each mode row should start the key
 * editor with its own type extra, and the test feeds the editor's OK result back by hand to see
 * whether the chooser closes. The order matters: the type 1 round must leave the chooser open so
 * that the type 3 row can be clicked on the same instance.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingActivity;
import com.tormeren.apex_space.ui.SpaceSettingKeyActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key setting mode chooser opens the editor as type 3 or 1; type 3 done closes it. */
@RunWith(RobolectricTestRunner.class)
public class KeyModeTest extends PadTest {

    @Test
    public void modesOpenTheEditorWithTheirType() {
        connect("Apex 2");
        SpaceSettingKeyActivity chooser = start(SpaceSettingKeyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceSettingKeyActivity.class));
        // Row al_mode_2 is the one expected to ask for type 1. The -1 default in the assertion
        // below makes the test fail if the extra is missing.
        click(chooser, R.id.al_mode_2);
        Intent bluetooth = shadowOf(chooser).getNextStartedActivity();
        assertEquals(SpaceHomeNoLineSettingActivity.class.getName(), bluetooth.getComponent().getClassName());
        assertEquals(1, bluetooth.getIntExtra("type", -1));
        shadowOf(chooser).receiveResult(bluetooth, Activity.RESULT_OK, null);
        idle();
        // A done result from type 1 must not close the chooser, unlike type 3 below.
        assertFalse(chooser.isFinishing());

        click(chooser, R.id.al_mode_1);
        Intent noLine = shadowOf(chooser).getNextStartedActivity();
        assertEquals(3, noLine.getIntExtra("type", -1));
        shadowOf(chooser).receiveResult(noLine, Activity.RESULT_OK, null);
        idle();
        assertTrue(chooser.isFinishing());
    }
}

/*
 * Opens the pick pop for key 18 with a connected Apex 2 and checks each way it can end: a pad key
 * press, the macro button and the restore button. Each check reads the result code and the
 * position extra from the activity's shadow. Every ending finishes the pop, so open() is called
 * again for each case.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingSelectPopActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key pick pop waits for a key from the pad and returns it, or macro, or restore. */
@RunWith(RobolectricTestRunner.class)
public class KeyPickPopTest extends PadTest {

    private SpaceHomeNoLineSettingSelectPopActivity open() {
        return start(SpaceHomeNoLineSettingSelectPopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeNoLineSettingSelectPopActivity.class).putExtra("key_id", 18));
    }

    @Test
    public void returnsThePressedKeyTheMacroChoiceOrRestore() {
        connect("Apex 2");
        SpaceHomeNoLineSettingSelectPopActivity pop = open();
        assertEquals("M1", text(pop, R.id.tv_title));
        // Key 19 is the M2 key, so the pop is expected to ignore it and keep showing its prompt
        // text.
        pad.pressKeys(19);
        idle();
        assertFalse("M keys cannot be targets", pop.isFinishing());
        assertEquals(pop.getString(R.string.space_map_action_desc), text(pop, R.id.select_key_name));
        pad.pressKeys(8);
        idle();
        assertTrue(pop.isFinishing());
        // Result code 100 marks a key picked from the pad, with its key number sent back as
        // position.
        assertEquals(100, shadowOf(pop).getResultCode());
        assertEquals(8, shadowOf(pop).getResultIntent().getIntExtra("position", -1));
        // Releases every key so that no key is still held when the next pops open.
        pad.pressKeys();
        idle();

        pop = open();
        click(pop, R.id.tv_setting);
        assertEquals(101, shadowOf(pop).getResultCode());

        pop = open();
        click(pop, R.id.tv_recover);
        assertEquals(102, shadowOf(pop).getResultCode());
        // Restore sends back the key the pop was opened for, 18, rather than a pressed key.
        assertEquals(18, shadowOf(pop).getResultIntent().getIntExtra("position", -1));
    }
}

/*
 * Opens the save page for key 19 with a one-step list and tries three names in turn: an empty one,
 * a good one, and one whose file path is already a directory. It reads the written file back as
 * JSON to check the title and the step's button state. It uses the toast text and isFinishing to
 * tell a refusal from a success.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroDetailSaveActivity;
import com.tormeren.device_manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A recorded macro is saved under a name; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class MacroSaveTest extends PadTest {

    @Test
    public void savesUnderTheName() throws Exception {
        ArrayList<SpaceMacroActionBean> steps = new ArrayList<>();
        SpaceMacroActionBean press = new SpaceMacroActionBean();
        press.setStep0((byte) 12);
        press.setBtnState0((byte) 0x10);
        steps.add(press);
        SpaceHomeSettingMakeMacroDetailSaveActivity page = start(SpaceHomeSettingMakeMacroDetailSaveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeSettingMakeMacroDetailSaveActivity.class)
                        .putExtra("key_id", 19).putExtra("list_macro", steps));
        EditText name = page.findViewById(R.id.et_edit_text_name);
        // With the name field left empty, OK only shows the toast and keeps the page open.
        click(page, R.id.tv_ok);
        assertEquals(page.getString(R.string.macro_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        name.setText("连跳");
        click(page, R.id.tv_ok);
        File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR
                + page.getPackageName() + ".连跳.apex.macro");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("连跳", saved.getString("title"));
        // The 0x10 set on the step is written as the decimal 16.
        assertEquals(16, saved.getJSONArray("data").getJSONObject(0).getInt("btn_state_0"));
        assertTrue(page.isFinishing());
        assertEquals(100, shadowOf(page).getResultCode());
        // The result carries the key id from the starting intent as position.
        assertEquals(19, shadowOf(page).getResultIntent().getIntExtra("position", -1));

        // a folder where the file should go: the write fails
        new File(file.getParent(), page.getPackageName() + ".坏宏.apex.macro").mkdirs();
        // A new instance is started from the same intent, because the previous one has already
        // finished.
        page = start(SpaceHomeSettingMakeMacroDetailSaveActivity.class, page.getIntent());
        page.<EditText>findViewById(R.id.et_edit_text_name).setText("坏宏");
        click(page, R.id.tv_ok);
        assertEquals(page.getString(R.string.save_fail_no_sd), ShadowToast.getTextOfLatestToast());
        assertFalse("a macro that cannot be written is not reported saved", page.isFinishing());
    }
}

/*
 * Robolectric tests that drive the key-mapping editor and its save screen through the PadTest
 * helpers. They check the toast, the JSON file written under the external config directory and the
 * frames the pad received. The first test is one session whose steps depend on the state the step
 * before left in the editor and on disk: bind a key, abandon the save page, refuse a blank name,
 * save and apply, then save the same name again. The second test starts the save screen straight
 * from intents, checking that a config that does not parse or a path that cannot be written never
 * finishes the screen and leaves the earlier file as it was.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingActivity;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingSelectPopActivity;
import com.tormeren.apex_space.ui.SpaceSettingSaveActivity;
import com.tormeren.device_manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Backing out of the save page keeps the leave prompt; the editor's mapping saved under a
 * name (an empty name refused), then applied: the pad keeps the first 12 bytes of the name before
 * the bindings; the same name again asks to overwrite.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveConfigTest extends PadTest {

    @Test
    public void saveUnderANameAndApply() throws Exception {
        connect("Apex 2");
        SpaceHomeNoLineSettingActivity editor = openEditor();
        SpaceHomeNoLineSettingSelectPopActivity pop = next(editor, SpaceHomeNoLineSettingSelectPopActivity.class);
        // The key pressed while the pick pop-up is open becomes the binding; the 4 comes back as
        // the second byte of the binding in the applied frame.
        pad.pressKeys(4);
        idle();
        // The editor only gets the binding once the pop-up's result is handed back to it.
        returnResult(editor, pop);

        click(editor, R.id.tv_save);
        SpaceSettingSaveActivity save = next(editor, SpaceSettingSaveActivity.class);
        // Finishing the save page without saving leaves the editor dirty, so the back press below
        // must raise the leave prompt instead of closing the editor.
        save.finish();
        returnResult(editor, save);
        editor.onBackPressed();
        assertFalse("backing out of the save page leaves the mapping unsaved", editor.isFinishing());
        clickInDialog(R.id.tv_confirm);

        click(editor, R.id.tv_save);
        save = next(editor, SpaceSettingSaveActivity.class);
        EditText name = save.findViewById(R.id.et_text_name);
        // A name of a single space gets the same refusal toast as an empty one.
        name.setText(" ");
        click(save, R.id.tv_save_apply);
        assertEquals(save.getString(R.string.config_name_cannot_empty), ShadowToast.getTextOfLatestToast());

        name.setText("我的跳一跳配置");
        click(save, R.id.tv_save_apply);
        // The file name is the app's package, a dot, the typed name and ".apex", for example
        // "<package>.我的跳一跳配置.apex".
        File file = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR
                + save.getPackageName() + ".我的跳一跳配置.apex");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("我的跳一跳配置", saved.getString("title"));
        assertEquals(18, saved.getJSONArray("data").getJSONObject(0).getJSONObject("data").getInt("keyid"));

        returnResult(editor, save);
        // The applied config is the third frame from the end of what the pad received, so two more
        // frames follow it.
        byte[] data = pad.getReceived().get(pad.getReceived().size() - 3);
        assertEquals(0x31, data[0]);
        // Bytes 2 to 13 hold the name cut to 12 bytes: the name is 7 characters, 21 bytes in
        // UTF-8, and 12 bytes end right after the fourth character, so "我的跳一" is what remains;
        // data[1] is not checked.
        assertArrayEquals("我的跳一".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(data, 2, 14));
        // After the name come the binding's keyid 18 (as saved in the JSON) and the pressed key 4.
        assertArrayEquals(new byte[]{18, 4}, Arrays.copyOfRange(data, 14, 16));

        // Reopening the save page with the same intent offers the same config again, so saving
        // under the same name hits the existing file.
        save = start(SpaceSettingSaveActivity.class, save.getIntent());
        save.<EditText>findViewById(R.id.et_text_name).setText("我的跳一跳配置");
        click(save, R.id.tv_save);
        clickInDialog(R.id.tv_confirm);
        assertTrue(save.isFinishing());
        // The JSON is written on a single line, so a second write appended to the file would show
        // up as two lines.
        assertEquals("overwritten, not appended", 1, Files.readAllLines(file.toPath()).size());
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheOldFile() throws Exception {
        // The same intent is reused below: each putExtra replaces "config" while the title "旧配置"
        // stays as the default name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceSettingSaveActivity.class).putExtra("title", "旧配置");
        SpaceSettingSaveActivity save = start(SpaceSettingSaveActivity.class, intent.putExtra("config", "{\"data\":[]}"));
        click(save, R.id.tv_save);
        File old = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + save.getPackageName() + ".旧配置.apex");
        assertTrue(old.isFile());

        // The config is cut off after "data":, so it cannot be parsed; the file already exists,
        // hence the overwrite prompt confirmed next.
        save = start(SpaceSettingSaveActivity.class, intent.putExtra("config", "{\"data\":"));
        click(save, R.id.tv_save);
        clickInDialog(R.id.tv_confirm);
        assertFalse("a config that does not parse is not reported saved", save.isFinishing());
        assertEquals("旧配置", new JSONObject(new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8)).getString("title"));

        // a folder where the file should go: the write fails
        new File(old.getParent(), save.getPackageName() + ".新配置.apex").mkdirs();
        save = start(SpaceSettingSaveActivity.class, intent.putExtra("config", "{\"data\":[]}"));
        // The typed name replaces the title from the intent, so the save goes to the path now
        // taken by the folder.
        save.<EditText>findViewById(R.id.et_text_name).setText("新配置");
        click(save, R.id.tv_save);
        assertEquals(save.getString(R.string.config_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse("a file that cannot be written is not reported saved", save.isFinishing());
    }
}

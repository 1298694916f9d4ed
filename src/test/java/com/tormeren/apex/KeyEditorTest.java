/*
 * Tests the Apex 2 key editor end to end against the pad. It covers a first remap reached from the
 * home through the chooser, its write and its read back; macros set on three keys, one of which is
 * later replaced by a plain key; and a check that every key label fits on one line. Each check of
 * pad state goes through a newly started editor, so what is compared is what the editor reads from
 * the pad. readBack pulls the key-to-macro pairs out of the config JSON that the save screen is
 * given.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeActivity;
import com.tormeren.apex_space.ui.SpaceHomeMyDialogKeyGuideActivity;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingActivity;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingSelectPopActivity;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroListActivity;
import com.tormeren.apex_space.ui.SpaceSettingKeyActivity;
import com.tormeren.apex_space.ui.SpaceSettingSaveActivity;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.mapping_test.StingerTestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * From the home through the chooser, the editor reads the pad (empty on first run, after
 * the key guide), remaps M1 to A through the key pick pop, writes the config to the pad and offers
 * the mapping test, and a new editor reads the mapping back from it and opens its help.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEditorTest extends PadTest {

    @Test
    public void remapWriteAndReadBack() {
        connect("Apex 2");
        SpaceHomeActivity home = start(SpaceHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpaceHomeActivity.class));
        click(home, R.id.tv_setting_key);
        SpaceSettingKeyActivity chooser = next(home, SpaceSettingKeyActivity.class);
        click(chooser, R.id.al_mode_2);
        SpaceHomeNoLineSettingActivity editor = next(chooser, SpaceHomeNoLineSettingActivity.class);

        // The key guide comes up before the key pick pop. The first frame the pad received must
        // start with 0x3F.
        SpaceHomeMyDialogKeyGuideActivity guide = next(editor, SpaceHomeMyDialogKeyGuideActivity.class);
        click(guide, R.id.tv_the_key);
        returnResult(editor, guide);
        assertEquals(0x3F, pad.getReceived().get(0)[0]);

        // The key is chosen by pressing code 4 on the pad while the pop is open, after which M1
        // must show A.
        SpaceHomeNoLineSettingSelectPopActivity pop = next(editor, SpaceHomeNoLineSettingSelectPopActivity.class);
        pad.pressKeys(4);
        idle();
        returnResult(editor, pop);
        pad.pressKeys();
        idle();
        assertEquals("A", text(editor, R.id.key_M1));

        // Earlier frames are skipped. The apply must send four frames, starting 0x32, 0x31, 0x30
        // and 0x33 in that order, and must leave the pad in key mode 1.
        int sent = pad.getReceived().size();
        click(editor, R.id.tv_apply);
        List<byte[]> frames = pad.getReceived().subList(sent, pad.getReceived().size());
        assertArrayEquals(new byte[]{0x32, 0x31, 0x30, 0x33},
                new byte[]{frames.get(0)[0], frames.get(1)[0], frames.get(2)[0], frames.get(3)[0]});
        assertEquals(1, pad.getKeyMode());
        byte[] mapping = frames.get(1);
        // Bytes 14 to 17 of the second frame must be 18, 4, 0xFF and 0, where the 4 is the code
        // pressed on the pad above.
        assertArrayEquals(new byte[]{18, 4, (byte) 0xFF, 0}, Arrays.copyOfRange(mapping, 14, 18));
        clickInDialog(R.id.tv_confirm);
        assertEquals(StingerTestActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // An editor started with type 1 must read A on M1 and B on B from the pad, and show a
        // config name beginning with the default label.
        SpaceHomeNoLineSettingActivity again = start(SpaceHomeNoLineSettingActivity.class,
                new Intent(editor, SpaceHomeNoLineSettingActivity.class).putExtra("type", 1));
        assertEquals("A", text(again, R.id.key_M1));
        assertEquals("B", text(again, R.id.key_B));
        assertTrue(text(again, R.id.config_name).startsWith("配置名称"));

        click(again, R.id.iv_help);
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("web_url").contains("id=684"));
    }

    @Test
    public void macrosReadBackOntoTheirKeys() throws Exception {
        connect("Apex 2");
        SpaceHomeNoLineSettingActivity editor = openEditor();
        // A 0 marks the first round, which clicks nothing and takes the pop that is already open.
        // M2 and M4 are clicked to open theirs.
        int[] keys = {0, R.id.key_M2, R.id.key_M4};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) {
                click(editor, keys[i]);
            }
            SpaceHomeNoLineSettingSelectPopActivity pop = next(editor, SpaceHomeNoLineSettingSelectPopActivity.class);
            click(pop, R.id.tv_setting);
            returnResult(editor, pop);
            SpaceHomeSettingMakeMacroListActivity list = next(editor, SpaceHomeSettingMakeMacroListActivity.class);
            SpaceMacroActionBean step = new SpaceMacroActionBean();
            // Each macro's step_0 is its round number plus one, so values 1 to 3 tell readBack
            // which key holds which macro.
            step.setStep0((byte) (i + 1));
            ArrayList<SpaceMacroActionBean> steps = new ArrayList<>();
            steps.add(step);
            // The macro list is answered directly with request code 100 and a list_macro extra, so
            // no taps on the list screen are needed.
            shadowOf(editor).receiveResult(list.getIntent(), 100, new Intent().putExtra("list_macro", steps));
            idle();
        }
        click(editor, R.id.tv_apply);
        // Steps 1, 2 and 3 went to the first key, M2 and M4 in that order, so the pad must report
        // them under key ids 18, 19 and 21.
        assertEquals("18=1 19=2 21=3 ", readBack(editor));

        click(editor, R.id.key_M1);
        SpaceHomeNoLineSettingSelectPopActivity pop = next(editor, SpaceHomeNoLineSettingSelectPopActivity.class);
        // M1 is the key that held step 1. Once it gets the plain code 8, the pair 18=1 must be
        // gone while the other two remain.
        pad.pressKeys(8);
        idle();
        returnResult(editor, pop);
        click(editor, R.id.tv_apply);
        assertEquals("a key given a plain target leaves its macro behind", "19=2 21=3 ", readBack(editor));
        assertEquals("the bundled config is copied once, not once a start", 1, Files.readAllLines(new File(
                Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR + editor.getPackageName() + ".微信跳一跳.apex").toPath()).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyKeyLabelStaysOnOneLine() throws Exception {
        // Native graphics on a 360 by 640 dp screen make line counts come from real text
        // measurement. Exactly 25 key_ views must be found, so a key that is renamed or missing
        // fails the test too.
        connect("Apex 2");
        SpaceHomeNoLineSettingActivity editor = openEditor();
        int checked = 0;
        for (java.lang.reflect.Field id : R.id.class.getFields()) {
            // R.id fields are public static ints read by reflection. An id that is not in this
            // layout gives null and is skipped.
            TextView key = id.getName().startsWith("key_") ? editor.findViewById(id.getInt(null)) : null;
            if (key != null) {
                assertEquals(key.getText().toString(), 1, key.getLineCount());
                checked++;
            }
        }
        assertEquals(25, checked);
    }

    /** The key-to-macro pairs the pad holds, as the editor reopened reads them back. */
    private static String readBack(SpaceHomeNoLineSettingActivity editor) throws Exception {
        // The editor is reopened so that the pairs come from the pad, and the config JSON is then
        // taken from the save screen's config extra.
        SpaceHomeNoLineSettingActivity again = start(SpaceHomeNoLineSettingActivity.class, editor.getIntent());
        click(again, R.id.tv_save);
        JSONArray read = new JSONObject(next(again, SpaceSettingSaveActivity.class).getIntent().getStringExtra("config")).getJSONArray("data");
        StringBuilder macros = new StringBuilder();
        for (int i = 0; i < read.length(); i++) {
            JSONObject data = read.getJSONObject(i).getJSONObject("data");
            // Only entries whose data has a config array count as macros. Each adds keyid=step_0
            // of its first step, in the order of the array.
            if (data.has("config")) {
                macros.append(data.getInt("keyid")).append('=').append(data.getJSONArray("config").getJSONObject(0).getInt("step_0")).append(' ');
            }
        }
        return macros.toString();
    }
}

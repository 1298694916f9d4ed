/*
 * Follows a saved config through the import list. The default config refuses deletion with a
 * toast. Picking the second config loads its keys into the editor, and applying sends its frames
 * to the pad. A reopened editor reads the same mapping back, and a long press deletes that
 * config's file from external storage.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingActivity;
import com.tormeren.apex_space.ui.SpaceSettingKeyListImportActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The import lists the saved configs; a pick loads one, whose
 * mapping and macro the editor writes to the pad and reads back; a long press deletes a config.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportConfigTest extends PadTest {

    @Test
    public void pickLoadsAPresetAndLongPressDeletes() {
        connect("Apex 2");
        SpaceHomeNoLineSettingActivity editor = openEditor();
        click(editor, R.id.tv_input);
        SpaceSettingKeyListImportActivity list = next(editor, SpaceSettingKeyListImportActivity.class);
        // The list receives the config names in the list_string extra with the default first, so
        // rows 0 and 1 below are these two configs.
        assertArrayEquals(new String[]{"默认设置", "微信跳一跳"}, list.getIntent().getStringArrayExtra("list_string"));
        RecyclerView rows = list.findViewById(R.id.rv_content);

        item(rows, 0).performLongClick();
        clickInDialog(R.id.tv_confirm);
        // Row 0 survives the refused delete, which is why one row is left after row 1 is deleted
        // at the end.
        assertEquals(editor.getString(R.string.default_setting_cannot_delete), ShadowToast.getTextOfLatestToast());

        item(rows, 1).performClick();
        returnResult(editor, list);
        assertEquals("A", text(editor, R.id.key_M1));
        assertEquals("M2", text(editor, R.id.key_M2));
        assertTrue(text(editor, R.id.config_name).endsWith("微信跳一跳"));

        // The frames already received are counted, so only the frames sent by the apply are
        // compared.
        int sent = pad.getReceived().size();
        click(editor, R.id.tv_apply);
        StringBuilder commands = new StringBuilder();
        for (byte[] frame : pad.getReceived().subList(sent, pad.getReceived().size())) {
            // Each frame contributes only its first byte, written in hex with a trailing space,
            // which builds the expected string of fourteen codes.
            commands.append(Integer.toHexString(frame[0])).append(' ');
        }
        assertEquals("32 31 31 30 31 31 31 31 31 31 31 31 30 33 ", commands.toString());
        SpaceHomeNoLineSettingActivity again = start(SpaceHomeNoLineSettingActivity.class, editor.getIntent());
        assertEquals("A", text(again, R.id.key_M1));
        // The reopened editor's M2 must carry this drawable, identified by the resource it was
        // created from.
        assertEquals(R.drawable.apex_bg_red_5_stroke_gray,
                shadowOf(again.findViewById(R.id.key_M2).getBackground()).getCreatedFromResId());

        // A fresh list screen is started from the same intent before the second config is deleted.
        list = start(SpaceSettingKeyListImportActivity.class, list.getIntent());
        item(list.<RecyclerView>findViewById(R.id.rv_content), 1).performLongClick();
        clickInDialog(R.id.tv_confirm);
        File preset = new File(Environment.getExternalStorageDirectory() + ApexConfig.CONFIG_DIR
                + editor.getPackageName() + ".微信跳一跳.apex");
        assertFalse(preset.exists());
        assertEquals(1, list.<RecyclerView>findViewById(R.id.rv_content).getAdapter().getItemCount());
    }
}

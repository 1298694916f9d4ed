/*
 * Writes one private macro file named after the app package into the macro folder, opens the list
 * for key 19, and then goes through the guide, the private rows and the public tab in that order.
 * Deleting the only private row leaves the private list empty before the public tab is checked. An
 * editor result of 100 is expected to finish the list with the same code.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroDetailActivity;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroListActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The macro list shows private and public macros, creates, edits and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MacroListTest extends PadTest {

    @Test
    public void listsCreatesEditsAndDeletes() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The file name is the package, a dot, the title and the .apex.macro suffix. The list is
        // expected to show it as a private row named by the JSON title.
        File mine = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR + pkg + ".跳.apex.macro");
        mine.getParentFile().mkdirs();
        Files.write(mine.toPath(), "{\"title\":\"跳\",\"data\":[{\"step_0\":5,\"step_1\":0,\"btn_state_0\":1,\"btn_state_1\":0,\"meta\":0}]}\n".getBytes("UTF-8"));
        SpaceHomeSettingMakeMacroListActivity list = start(SpaceHomeSettingMakeMacroListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeSettingMakeMacroListActivity.class).putExtra("key_id", 19));
        assertEquals("M2", text(list, R.id.tv_key_name));

        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_layout_guide).getVisibility());
        // The guide's create button should hide the guide and start the detail editor with no
        // macro_name extra.
        click(list, R.id.tv_first_create_macro);
        assertEquals(View.GONE, list.findViewById(R.id.rl_layout_guide).getVisibility());
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(SpaceHomeSettingMakeMacroDetailActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getStringExtra("macro_name"));

        RecyclerView privateRows = list.findViewById(R.id.rv_content_private);
        assertEquals("跳", ((android.widget.TextView) item(privateRows, 0).findViewById(R.id.tv_name)).getText().toString());
        item(privateRows, 0).performClick();
        assertEquals("跳", shadowOf(list).getNextStartedActivity().getStringExtra("macro_name"));
        // A long click asks for confirmation. Confirming removes both the file on storage and the
        // row in the adapter.
        item(privateRows, 0).performLongClick();
        clickInDialog(R.id.tv_confirm);
        assertFalse(mine.exists());
        assertEquals(0, privateRows.getAdapter().getItemCount());

        click(list, R.id.tv_page_public);
        int selected = ((android.widget.TextView) list.findViewById(R.id.tv_page_public)).getCurrentTextColor();
        int other = ((android.widget.TextView) list.findViewById(R.id.tv_page_private)).getCurrentTextColor();
        int background = list.getColor(R.color.apex_bg);
        // The selected and unselected tab colours must differ, and each must reach a contrast
        // ratio of at least 4.5 to 1 against the apex background colour.
        assertTrue("both tabs readable and apart", selected != other
                && ColorUtils.calculateContrast(selected, background) >= 4.5 && ColorUtils.calculateContrast(other, background) >= 4.5);
        RecyclerView publicRows = list.findViewById(R.id.rv_content_public);
        assertEquals(View.VISIBLE, publicRows.getVisibility());
        // The first public row opens the editor with that macro's name and its two steps in
        // list_macro.
        item(publicRows, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("连点A", edit.getStringExtra("macro_name"));
        assertEquals(2, ((ArrayList<?>) edit.getSerializableExtra("list_macro")).size());

        // An editor result of 100 with position 19 should finish the list and pass code 100 on to
        // its own caller.
        shadowOf(list).receiveResult(edit, 100, new Intent().putExtra("position", 19));
        idle();
        assertTrue(list.isFinishing());
        assertEquals(100, shadowOf(list).getResultCode());
    }
}

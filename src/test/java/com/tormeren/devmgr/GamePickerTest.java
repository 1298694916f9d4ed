/*
 * Drives the device tab's game picker from stored game to launch. A GameBean is put in the
 * ObjectBox store, and the package manager is given a launcher activity for the same package.
 * MainActivity is started, and the device tab and the add-game button are clicked. The grid in the
 * "game_select" sheet is laid out so its first row can be read and clicked. The "add" confirm
 * dialog is then accepted, and the next started activity must name the stored package.
 */
package com.tormeren.devmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.device_manager.R;
import com.tormeren.qiji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game picker from the device tab: the local games in a grid; a pick asks to confirm and then
 * launches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePickerTest extends DevmgrTest {

    /**
     * One package name ties together the database record, the launcher component and the final
     * assertion, so all three must use PKG.
     */
    private static final String PKG = "com.example.shooter";

    @Test
    public void pickedGameIsConfirmedAndLaunched() {
        GameBean game = new GameBean();
        game.packageName = PKG;
        game.title = "射击";
        game.installed = true;
        DBManager.getInstance().getBoxStore().boxFor(GameBean.class).put(game);
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        // Adding the activity and then a MAIN/LAUNCHER filter for it gives PKG an entry that
        // launcher-activity queries on the package manager can find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher,
                new IntentFilter(Intent.ACTION_MAIN) {{
                    addCategory(Intent.CATEGORY_LAUNCHER);
                }});

        MainActivity home = start(MainActivity.class, new Intent());
        click(home.getWindow().getDecorView(), com.tormeren.qiji.R.id.main_tab_device);
        click(home.getWindow().getDecorView(), R.id.btn_add_game);
        // The tab fragment is tagged "tab_" plus the tab's view id. The sheet and the confirm
        // dialog are in its child fragment manager, not the activity's.
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("tab_" + com.tormeren.qiji.R.id.main_tab_device);
        DialogFragment sheet = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("game_select");
        RecyclerView grid = sheet.getDialog().findViewById(R.id.rv_content);
        // A RecyclerView binds no view holders until it is measured and laid out. This 1080x1920
        // pass makes findViewHolderForAdapterPosition(0) non-null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals("射击", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The confirm dialog is looked up only after idle(), so work posted by the row click has
        // run first.
        idle();

        DialogFragment confirm = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("add");
        click(confirm.requireView(), com.tormeren.base.R.id.btn_dialog_positive);
        // Only the package of the started component is checked, not its class.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PKG, launch.getComponent().getPackageName());
    }
}

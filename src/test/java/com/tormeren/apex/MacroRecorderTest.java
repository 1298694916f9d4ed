/*
 * Drives the macro detail activity in two roles: as a recorder fed by pad key presses, and as an
 * editor given an existing step list. It checks the delay dialog, the back confirmation, both save
 * routes and scrolling. Recording starts from the guide's restart button and stops on the page's
 * restart button. Delays are measured from real time, so the tests sleep between presses. The
 * Config annotation installs the Keyboard shadow for every test in the class.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.keys.ApexConfig;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroDetailActivity;
import com.tormeren.apex_space.ui.SpaceHomeSettingMakeMacroDetailSaveActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The recorder turns the pad's key changes into steps with delays, a delay is edited, a
 * new macro goes on to the save page, an existing one is saved in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MacroRecorderTest.Keyboard.class)
public class MacroRecorderTest extends PadTest {

    /** Hiding the keyboard reports whether it was shown, as on a device. */
    @Implements(InputMethodManager.class)
    public static class Keyboard extends ShadowInputMethodManager {
        /**
         * The visibility is read before the shadow's own hide runs, so the return value reports
         * the keyboard as it was before the call.
         */
        @Implementation
        @Override
        protected boolean hideSoftInputFromWindow(IBinder token, int flags, ResultReceiver receiver) {
            boolean shown = isSoftInputVisible();
            super.hideSoftInputFromWindow(token, flags, receiver);
            return shown;
        }
    }

    /**
     * Builds the activity intent for the given key id. Callers add macro_name and list_macro to
     * edit an existing macro.
     */
    private static Intent detail(int key) {
        return new Intent(RuntimeEnvironment.getApplication(), SpaceHomeSettingMakeMacroDetailActivity.class).putExtra("key_id", key);
    }

    @Test
    public void recordsKeyChangesAndSaves() throws Exception {
        connect("Apex 2");
        SpaceHomeSettingMakeMacroDetailActivity recorder = start(SpaceHomeSettingMakeMacroDetailActivity.class, detail(19));
        click(recorder, R.id.ll_first_restart);
        assertEquals(View.GONE, recorder.findViewById(R.id.rl_layout_guide).getVisibility());
        // the recorder times steps by the wall clock
        // A held with HOME, an extra key that has no bit in the step's two mask bytes
        pad.pressKeys(4, 27);
        idle();
        Thread.sleep(50);
        // Repeating the same keys is expected to add no step, so the two steps counted below are
        // the press and the release.
        pad.pressKeys(4, 27);
        idle();
        // The 300 ms sleep, plus the 50 ms before it, sets a lower bound for the first step's
        // delay checked below.
        Thread.sleep(300);
        pad.pressKeys();
        idle();
        click(recorder, R.id.ll_layout_restart);
        assertEquals("已录制 2 个动作", text(recorder, R.id.tv_number));

        ListView steps = recorder.findViewById(R.id.lv_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("every step shows", 2, steps.getChildCount());
        SpaceMacroActionBean first = (SpaceMacroActionBean) steps.getAdapter().getItem(0);
        int delay = first.getDelayTime();
        // Delays are kept in whole tens of milliseconds. With about 350 ms slept, the first delay
        // is 300 or more, for example 350 or 360.
        assertTrue(delay >= 300 && delay % 10 == 0);
        // 0x10 in btn_state_0 is the bit for A. HOME adds nothing because it has no bit.
        assertEquals(0x10, first.getBtnState0());
        steps.getAdapter().getView(0, null, steps).findViewById(R.id.tv_delay).performClick();
        clickInDialog(R.id.tv_time_add);
        clickInDialog(R.id.tv_ok);
        // One press of the add button in the delay dialog raises the delay by 10 ms, so 350
        // becomes 360.
        assertEquals(delay + 10, first.getDelayTime());

        click(recorder, R.id.tv_apply);
        Intent save = shadowOf(recorder).getNextStartedActivity();
        assertEquals(SpaceHomeSettingMakeMacroDetailSaveActivity.class.getName(), save.getComponent().getClassName());
        ArrayList<?> encoded = (ArrayList<?>) save.getSerializableExtra("list_macro");
        // Each delay goes to the save page divided by 10 in step_0, so 360 ms is sent as 36.
        assertEquals((delay + 10) / 10, ((SpaceMacroActionBean) encoded.get(0)).getStep0());
        assertEquals("the last step adds no time", (delay + 10) / 10, ((SpaceMacroActionBean) encoded.get(1)).getStep0());

        // The extras are copied into a typed list so they can be passed back as list_macro.
        ArrayList<SpaceMacroActionBean> existing = new ArrayList<>(encoded.size());
        for (Object step : encoded) {
            existing.add((SpaceMacroActionBean) step);
        }
        SpaceHomeSettingMakeMacroDetailActivity editor = start(SpaceHomeSettingMakeMacroDetailActivity.class,
                detail(19).putExtra("macro_name", "我的宏").putExtra("list_macro", existing));
        // With a macro name given, apply writes the named file directly and finishes with 100.
        click(editor, R.id.tv_apply);
        assertTrue(editor.isFinishing());
        assertEquals(100, shadowOf(editor).getResultCode());
        assertTrue(new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR
                + editor.getPackageName() + ".我的宏.apex.macro").isFile());
    }

    @Test
    public void anEditedDelayAsksBeforeLeavingAndAFailedSaveKeepsThePage() throws Exception {
        connect("Apex 2");
        ArrayList<SpaceMacroActionBean> loaded = new ArrayList<>();
        loaded.add(new SpaceMacroActionBean());
        loaded.get(0).setStep0((byte) 12);
        File folder = new File(Environment.getExternalStorageDirectory() + ApexConfig.MACRO_DIR
                + RuntimeEnvironment.getApplication().getPackageName() + ".坏宏.apex.macro");
        assertTrue("a folder where the file should go: the write fails", folder.mkdirs());
        SpaceHomeSettingMakeMacroDetailActivity editor = start(SpaceHomeSettingMakeMacroDetailActivity.class,
                detail(19).putExtra("macro_name", "坏宏").putExtra("list_macro", loaded));
        ListView steps = editor.findViewById(R.id.lv_list_view);
        steps.getAdapter().getView(0, null, steps).findViewById(R.id.tv_delay).performClick();
        clickInDialog(R.id.tv_time_add);
        clickInDialog(R.id.tv_ok);
        // Back after the delay edit must not finish the page. The dialog's confirm button is
        // clicked before apply is tried.
        editor.onBackPressed();
        assertFalse("an edited delay is left without asking", editor.isFinishing());
        clickInDialog(R.id.tv_confirm);

        click(editor, R.id.tv_apply);
        // A directory in the file's place makes the write fail, and the no-storage toast is
        // expected.
        assertEquals(editor.getString(R.string.save_fail_no_sd), ShadowToast.getTextOfLatestToast());
        assertFalse("a macro that cannot be written is not reported saved", editor.isFinishing());
    }

    @Test
    public void aLongRecordingKeepsTheNewestStepInViewAndDragsBackToTheFirst() throws Exception {
        connect("Apex 2");
        SpaceHomeSettingMakeMacroDetailActivity recorder = start(SpaceHomeSettingMakeMacroDetailActivity.class, detail(19));
        click(recorder, R.id.ll_first_restart);
        pad.pressKeys(4);
        idle();
        // The first press plus the changes at i = 1 to 11 give twelve steps. At i = 0 the held key
        // is pressed again, which adds none.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(15);
            pad.pressKeys(i % 2 == 0 ? new int[]{4} : new int[0]);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("已录制 12 个动作", text(recorder, R.id.tv_number));
        ListView steps = recorder.findViewById(R.id.lv_list_view);
        // Index 11 is the last step, which the list is expected to bring fully into view.
        assertTrue("the newest step shows", shownWhole(steps, 11));

        View scroll = recorder.findViewById(R.id.scrollview);
        long at = android.os.SystemClock.uptimeMillis();
        // A downward drag from y 50 to 2000 in 10 px moves, with event time rising with y, then
        // one second of looper time lets the scroll settle.
        scroll.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int y = 60; y <= 2000; y += 10) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(at, at + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(at, at + 2000, MotionEvent.ACTION_UP, 50, 2000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("a drag brings back the first step", shownWhole(steps, 0));
    }

    /**
     * Converts the adapter position to a child index by subtracting the first visible position. It
     * returns true only when that child exists and its whole height is visible.
     */
    private static boolean shownWhole(ListView steps, int position) {
        View row = steps.getChildAt(position - steps.getFirstVisiblePosition());
        android.graphics.Rect shown = new android.graphics.Rect();
        return row != null && row.getLocalVisibleRect(shown) && shown.height() == row.getHeight();
    }
}

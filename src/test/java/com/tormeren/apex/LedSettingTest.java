/*
 * Exercises the LED settings page with a connected Apex 2. It picks entries from popup lists
 * through pick(), sets seek bars directly, and reads the last message the pad received after
 * apply. The first test runs a full round, from reading the current effect to reopening the page.
 * The other two check the random switch and the applied duration after the type is picked again.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.apex_space.ui.SpaceHomeSettingLedColorActivity;
import com.tormeren.apex_space.ui.SpaceSettingLedActivity;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The LED page reads the pad's effect, a new effect with a preset and a custom colour and
 * a brightness is applied to the pad, and the page reads it back next time.
 */
@RunWith(RobolectricTestRunner.class)
public class LedSettingTest extends PadTest {

    private static SpaceSettingLedActivity open() {
        return start(SpaceSettingLedActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpaceSettingLedActivity.class));
    }

    /**
     * Clicks the row's type button and takes the newest popup window Robolectric recorded. It then
     * clicks the list row at the position through item(), which lays the list out first, and
     * returns the row view for further checks.
     */
    private static View pick(SpaceSettingLedActivity page, int row, int position) {
        page.findViewById(row).findViewById(R.id.al_layout_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        item(popup.getContentView().findViewById(R.id.rv_game_type), position).performClick();
        idle();
        return page.findViewById(row);
    }

    private static String effect(SpaceSettingLedActivity page) {
        return ((TextView) page.findViewById(R.id.sslv_view_layout_type).findViewById(R.id.tv_type_name)).getText().toString();
    }

    @Test
    public void readPickApplyAndReadBack() {
        connect("Apex 2");
        SpaceSettingLedActivity page = open();
        assertEquals("关黑警戒", effect(page));

        pick(page, R.id.sslv_view_layout_type, 0);
        assertEquals("渐变模式", effect(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sslv_view_layout_color_1).getVisibility());
        click(page, R.id.iv_switch_random);
        View apply = page.findViewById(R.id.tv_apply);
        // Running the main looper for 100 ms lets the layout change from the random switch settle
        // before the apply button's position is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        apply.getLocationInWindow(at);
        // The button's bottom edge, its window y plus its height, must not go past the decor
        // view's height.
        assertTrue("apply stays in the window with random on", at[1] + apply.getHeight() <= page.getWindow().getDecorView().getHeight());
        click(page, R.id.iv_switch_random);
        pick(page, R.id.sslv_view_layout_color_1, 3);
        pick(page, R.id.sslv_view_layout_color_2, 7);
        // The colour picks leave the colour picker as a started activity. next() checks its class
        // and opens it from the recorded intent.
        SpaceHomeSettingLedColorActivity picker = next(page, SpaceHomeSettingLedColorActivity.class);
        ((SeekBar) picker.findViewById(R.id.seek_bar_saturation)).setProgress(100);
        ((SeekBar) picker.findViewById(R.id.seek_bar_value)).setProgress(100);
        // Confirm finishes the picker with a result, and returnResult hands that result to the LED
        // page as the system would.
        click(picker, R.id.tv_confirm);
        returnResult(page, picker);
        ((SeekBar) page.findViewById(R.id.seek_bar_light)).setProgress(60);

        click(page, R.id.tv_apply);
        List<byte[]> sent = pad.getReceived();
        byte[] applied = sent.get(sent.size() - 1);
        // Only the first 11 bytes are compared. Byte 3 is the 60 set on the light bar. Byte 1 is 1
        // here, with random turned back off, while the test below expects 2 with random left on.
        assertArrayEquals(new byte[]{0x20, 1, 0x46, 60, 2, 0, (byte) 255, 0, (byte) 255, 0, 0},
                Arrays.copyOf(applied, 11));
        clickInDialog(R.id.tv_confirm);
        assertTrue(page.isFinishing());

        // A new page instance must read the effect and the brightness back from the pad state, not
        // from the finished page.
        page = open();
        assertEquals("渐变模式", effect(page));
        assertEquals(60, ((SeekBar) page.findViewById(R.id.seek_bar_light)).getProgress());
    }

    /** Random colour stays on when the gradient type is picked again after another type. */
    @Test
    public void gradientPickedAgainKeepsRandom() {
        connect("Apex 2");
        SpaceSettingLedActivity page = open();
        pick(page, R.id.sslv_view_layout_type, 0);
        click(page, R.id.iv_switch_random);
        // Switching to type 3 and back to type 0 checks that leaving the gradient type does not
        // clear the random switch.
        pick(page, R.id.sslv_view_layout_type, 3);
        pick(page, R.id.sslv_view_layout_type, 0);
        click(page, R.id.tv_apply);
        assertEquals(2, pad.getReceived().get(pad.getReceived().size() - 1)[1]);
    }

    /** After a change of type the duration applied is the one the time bar shows. */
    @Test
    public void durationAppliedIsTheOneShown() {
        connect("Apex 2");
        SpaceSettingLedActivity page = open();
        SeekBar time = page.findViewById(R.id.sb_seek_bar_time);
        pick(page, R.id.sslv_view_layout_type, 1);
        time.setProgress(100);
        pick(page, R.id.sslv_view_layout_type, 3);
        pick(page, R.id.sslv_view_layout_type, 1);
        click(page, R.id.tv_apply);
        // The third byte, read as unsigned, must equal the bar's shown progress plus 14; a
        // progress of 100 would give 114. Masking with 0xFF stops values above 127 from reading as
        // negative.
        assertEquals(time.getProgress() + 14, pad.getReceived().get(pad.getReceived().size() - 1)[2] & 0xFF);
    }
}

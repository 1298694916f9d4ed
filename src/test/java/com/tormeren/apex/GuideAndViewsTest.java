/*
 * Three screen checks share this class. The key guide ignores back and finishes with result 2000
 * when its key is tapped. The LED layout row opens a new popup on each tap, even after the last
 * one was dismissed. The wave on the home screen and the radar on the key pick pop both get a
 * nonzero size and draw into a bitmap without throwing.
 */
package com.tormeren.apex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tormeren.apex_space.ui.SpaceHomeActivity;
import com.tormeren.apex_space.ui.SpaceHomeMyDialogKeyGuideActivity;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingSelectPopActivity;
import com.tormeren.apex_space.ui.SpaceSettingLedActivity;
import com.tormeren.apex_space.view.DeviceMyRadarView;
import com.tormeren.apex_space.view.DeviceMyWaterWaveViewRed;
import com.tormeren.device_manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key guide dialog, the LED row, and the radar and wave as the screens draw them. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndViewsTest extends PadTest {

    @Test
    public void keyGuideSwallowsBackAndAnswersTheTap() {
        SpaceHomeMyDialogKeyGuideActivity guide = start(SpaceHomeMyDialogKeyGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeMyDialogKeyGuideActivity.class));
        // onKeyDown returning true means back was consumed, and isFinishing being false confirms
        // the screen stayed open.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(guide.isFinishing());
        click(guide, R.id.tv_the_key);
        assertEquals(2000, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void ledRowOpensItsListOnEveryTap() {
        SpaceSettingLedActivity page = start(SpaceSettingLedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceSettingLedActivity.class));
        View row = page.findViewById(R.id.sslv_view_layout_type).findViewById(R.id.al_layout_type);
        row.performClick();
        // getLatestPopupWindow gives the popup shown most recently, so assertNotSame proves that
        // the second tap built a new popup instead of keeping the first.
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        first.dismiss();
        // The looper runs after the dismiss, so the second tap comes after any work the dismiss
        // scheduled.
        idle();
        row.performClick();
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void radarAndWaveDrawOnTheirScreens() {
        View home = start(SpaceHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpaceHomeActivity.class))
                .getWindow().getDecorView();
        View pop = start(SpaceHomeNoLineSettingSelectPopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeNoLineSettingSelectPopActivity.class))
                .getWindow().getDecorView();
        View wave = find(home, DeviceMyWaterWaveViewRed.class);
        View radar = find(pop, DeviceMyRadarView.class);
        for (View view : new View[]{wave, radar}) {
            // A zero width or height would make createBitmap throw, so the sizes are asserted
            // first. Drawing then runs each view's own drawing code on a real canvas.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Searches the view tree depth first for the first view of the given class. It returns null
     * when there is none, and the size check would then fail with a NullPointerException.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

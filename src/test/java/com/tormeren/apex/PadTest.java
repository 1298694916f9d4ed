package com.tormeren.apex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.apex_space.ui.SpaceHomeMyDialogKeyGuideActivity;
import com.tormeren.apex_space.ui.SpaceHomeNoLineSettingActivity;
import com.tormeren.device.PadConnection;
import com.tormeren.device_manager.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The apex screens against the gamepad stand-in; each test runs on from the screen the program opens.
 */
public abstract class PadTest extends PadConnection {

    /** A phone with its shared storage mounted. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the result the finished activity set back to the activity that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        org.junit.Assert.assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** The key editor, past the key guide it opens on the first run. */
    protected static SpaceHomeNoLineSettingActivity openEditor() {
        SpaceHomeNoLineSettingActivity editor = start(SpaceHomeNoLineSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpaceHomeNoLineSettingActivity.class).putExtra("type", 1));
        SpaceHomeMyDialogKeyGuideActivity guide = next(editor, SpaceHomeMyDialogKeyGuideActivity.class);
        click(guide, R.id.tv_the_key);
        returnResult(editor, guide);
        return editor;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The row view at the position, laying the list out first if nothing has yet. */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }
}

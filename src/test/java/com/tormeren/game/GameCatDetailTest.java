/*
 * Follows one game from its detail screen into its category list and through the row's status
 * button. A game is added to BackendServer, and the "/game/detail" route is opened. The category
 * link then starts GameCatDetailActivity, each activity built from the intent the previous one
 * recorded. The button is driven by its label: download, pause, resume, install, and finally open
 * once the package is faked as installed with a launcher activity. status() lays out the list and
 * finds the row by title, and waitFor polls it through Idle.until. RxJava's io scheduler is
 * swapped for trampoline before each test and reset afterwards.
 */
package com.tormeren.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.game.ui.detail.GameDetailActivity;
import com.tormeren.game.ui.game_cat_detail.GameCatDetailActivity;
import com.tormeren.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** A game's category (from its detail screen) lists the category's games from the backend; a game's button downloads, pauses, installs and opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameCatDetailTest {

    private static final String PKG = "com.example.parkour";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void requestInPlace() {
        // Trampoline runs io work on the calling thread, so backend responses arrive without a
        // background thread. The reset in @After keeps the swap from reaching other tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    @Test
    public void gameGoesFromDownloadToOpen() throws Exception {
        // The returned id is what the detail route is given as "gameId".
        String id = BackendServer.addGame("1", PKG, "跑酷", 2, "apk".getBytes());
        ARouter.getInstance().build("/game/detail").withString("gameId", id).navigation();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_category).performClick();
        ActivityController<GameCatDetailActivity> controller = Robolectric.buildActivity(GameCatDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        GameCatDetailActivity activity = controller.get();
        assertEquals("动作游戏", ((TextView) activity.findViewById(R.id.tv_title_toolbar)).getText().toString());

        // The labels after the download click and the pause click are read without waiting, so
        // those changes must happen during the click itself.
        waitFor(activity, "下载").performClick();
        TextView button = status(activity);
        assertEquals("暂停", button.getText().toString());
        button.performClick();
        assertEquals("继续", button.getText().toString());

        // The second click resumes the download. waitFor then polls until the button offers
        // install, whose started activity must carry the APK MIME type.
        button.performClick();
        waitFor(activity, "安装").performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        PackageInfo installed = new PackageInfo();
        installed.packageName = PKG;
        // The installed package gets version code 2, the same value as the fourth addGame
        // argument.
        installed.setLongVersionCode(2);
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The fake install happens while the activity is running, so it is paused and resumed
        // before the open label is awaited.
        controller.pause().resume();
        waitFor(activity, "打开").performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** The game's status button after a layout pass, without running posted work. */
    private static TextView status(GameCatDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_games);
        // Lays out 480x800 so rows exist as children. No looper is idled here, matching the note
        // above.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only children currently laid out are scanned. If no title matches, the result is null,
        // and waitFor treats null as not ready yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("跑酷".contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                return row.findViewById(R.id.tv_status);
            }
        }
        return null;
    }

    private static TextView waitFor(GameCatDetailActivity activity, String text) {
        // Checks for null first, because status() returns null until the list has bound the game's
        // row.
        Idle.until(() -> status(activity) != null && text.contentEquals(status(activity).getText()));
        return status(activity);
    }
}

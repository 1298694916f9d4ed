/*
 * Checks the search screen's recommendation block against a game added to BackendServer. open()
 * optionally navigates an ARouter route, then takes the next intent the app recorded. It asserts
 * that intent targets the expected class, builds the activity from it, and idles the main looper.
 * Each screen is therefore started by the route or click just before it. The first test goes from
 * search to game detail to category. The second sets an empty list on SearchRecoView and expects
 * the first row hidden. The io scheduler is trampolined around each test.
 */
package com.tormeren.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.community.ui.search.CommunitySearchActivity;
import com.tormeren.game.ui.detail.GameDetailActivity;
import com.tormeren.game.ui.game_cat_detail.GameCatDetailActivity;
import com.tormeren.game.view.SearchRecoView;
import com.tormeren.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The search screen's recommended games: a row opens the game, whose category opens the category's games. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void requestInPlace() {
        // Backend requests made on the io scheduler run on the calling thread until reset()
        // restores the default.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    @Test
    public void recommendationLeadsToItsCategory() {
        BackendServer.addGame("2", "com.example.shooter", "枪战", 1, "apk".getBytes());
        Activity search = open("/community/search", CommunitySearchActivity.class);
        assertEquals("射击游戏", ((TextView) search.findViewById(R.id.tv_cat_1)).getText().toString());

        // A null route is passed afterwards because this click has already asked for the detail
        // activity.
        search.findViewById(R.id.ll_1).performClick();
        Activity detail = open(null, GameDetailActivity.class);
        assertEquals("枪战", ((TextView) detail.findViewById(R.id.tv_title_toolbar)).getText().toString());

        detail.findViewById(R.id.tv_category).performClick();
        Activity category = open(null, GameCatDetailActivity.class);
        assertEquals("射击游戏", ((TextView) category.findViewById(R.id.tv_title_toolbar)).getText().toString());
    }

    @Test
    public void shorterListHidesTheRowsItNoLongerFills() {
        BackendServer.addGame("2", "com.example.racer", "赛车", 1, "apk".getBytes());
        Activity search = open("/community/search", CommunitySearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_1).getVisibility());
        ((SearchRecoView) search.findViewById(R.id.search_reco_view)).setData(Collections.emptyList());
        assertEquals(View.GONE, search.findViewById(R.id.ll_1).getVisibility());
    }

    /** Starts the activity the program last asked for (after navigating to the route, if given). */
    private <T extends Activity> T open(String route, Class<T> type) {
        if (route != null) {
            ARouter.getInstance().build(route).navigation();
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails here if the preceding step started a different screen, before anything is built
        // from the intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // Idling the main looper runs work posted during setup, such as delivered responses,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}

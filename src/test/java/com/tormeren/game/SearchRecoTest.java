package com.tormeren.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.game.ui.detail.GameDetailActivity;
import com.tormeren.game.view.SearchRecoView;
import com.tormeren.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Search recommendations: no screen of the tree hosts SearchRecoView yet (the search screen
 * "/community/search" is community's), so an activity hosts it; a tap opens the game's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRecoTest {

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    @Test
    public void recommendationOpensTheGame() {
        String id = BackendServer.addGame("2", "com.example.shooter", "枪战", 1, "apk".getBytes());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchRecoView view = new SearchRecoView(host);
        host.setContentView(view);
        SearchRecoBean bean = new SearchRecoBean();
        bean.id = id;
        bean.title = "枪战";
        bean.category = Collections.singletonList("射击游戏");
        view.setData(Collections.singletonList(bean));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_2).getVisibility());
        assertEquals("射击游戏", ((TextView) view.findViewById(R.id.tv_cat_1)).getText().toString());

        view.findViewById(R.id.ll_1).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Activity detail = Robolectric.buildActivity(GameDetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("枪战", ((TextView) detail.findViewById(R.id.tv_title_toolbar)).getText().toString());
        assertEquals("射击游戏", ((TextView) detail.findViewById(R.id.tv_category)).getText().toString());
    }
}

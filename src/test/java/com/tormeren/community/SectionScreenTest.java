/*
 * Tests the section screen, opened through the router with a section fetched from the backend. One
 * test checks the tab count, that the first tab lists the one article published to section 2, and
 * that the publish button starts the publishing screen for a result with the section id. One
 * checks that a section with no tab list hides the tab strip. The last logs the session out on the
 * server so the check is refused, and follows the dialog's positive button to the web screen. It
 * then clears the local account and expects the publish button to lead to login.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.community.ui.detail.StrategyDetailActivity;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.login.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** A section ("/community/category"): header, tabs of article lists, the publish action, refused and logged out. */
@RunWith(RobolectricTestRunner.class)
public class SectionScreenTest {

    @Test
    public void sectionShowsItsTabsAndPublishesAfterThePermissionCheck() {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        CommunityBackend.publish(2, "射击攻略");
        CommunityGameCat section = CommunityBackend.api().getGameCat(2).compose(NetSchedulers.extractData()).blockingFirst();
        ARouter.getInstance().build("/community/category").withParcelable("game_cat", section).navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StrategyDetailActivity screen = Robolectric.buildActivity(StrategyDetailActivity.class, route).setup().get();

        ViewPager tabs = screen.findViewById(R.id.vp_community_detail);
        assertEquals(2, tabs.getAdapter().getCount());
        RecyclerView list = screen.findViewById(R.id.rv_community);
        // The adapter may be set later, so the wait checks for null before counting; 1 is the
        // single article published to section 2 above.
        Idle.until(() -> list.getAdapter() != null && ((FlexibleAdapter<?>) list.getAdapter()).getMainItemCount() == 1);

        ShadowActivity shadow = shadowOf(screen);
        // Each call pops one recorded start, so the loop empties the queue and the later peek sees
        // only the publish button's start.
        while (shadow.getNextStartedActivityForResult() != null) {
            // the route's own start
        }
        screen.findViewById(R.id.fab_action_article).performClick();
        Idle.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult publish = shadow.getNextStartedActivityForResult();
        assertEquals(4098, publish.requestCode);
        // The publish screen gets the id of the section it was opened from, here 2.
        assertEquals(2, publish.intent.getIntExtra("community_send_strategy_id", 0));
    }

    @Test
    public void sectionWithoutTabsOpensWithoutTheTabStrip() {
        CommunityGameCat section = CommunityBackend.api().getGameCat(2).compose(NetSchedulers.extractData()).blockingFirst();
        // With nav set to null, the section carries no tab list.
        section.nav = null;
        ARouter.getInstance().build("/community/category").withParcelable("game_cat", section).navigation();
        Intent route = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StrategyDetailActivity screen = Robolectric.buildActivity(StrategyDetailActivity.class, route).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.magic_indicator).getVisibility());
    }

    @Test
    public void refusedCheckOffersTheHelpPageAndLoggedOutGoesToLogin() {
        UserSession.getInstance().saveAccount(CommunityBackend.signIn());
        // the server no longer knows the session: it refuses the check (code 1)
        ApiClient.getInstance().getRetrofit().create(AccountApi.class).logout().blockingFirst();
        Activity section = CommunityHome.section(1);

        section.findViewById(R.id.fab_action_config).performClick();
        FragmentManager fragments = ((FragmentActivity) section).getSupportFragmentManager();
        // The dialog is looked up by its class's simple name, the tag it is shown under.
        Idle.until(() -> fragments.findFragmentByTag(FZDialog.class.getSimpleName()) != null);
        fragments.findFragmentByTag(FZDialog.class.getSimpleName()).getView().findViewById(R.id.btn_dialog_positive).performClick();
        Intent help = Idle.nextStarted();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://bbs.example/detail/6572&hideTop=1", help.getStringExtra("web_url"));

        // With the local account cleared, the publish button leads to login rather than
        // publishing.
        UserSession.getInstance().clearAccount();
        section.findViewById(R.id.fab_action_article).performClick();
        assertEquals(LoginActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());
    }
}

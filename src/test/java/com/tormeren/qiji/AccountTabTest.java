package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormeren.UserSession;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.Idle;
import com.tormeren.login.ui.login.LoginActivity;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's account tab: login links while logged out, the account once logged in, and
 * back on logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    @Before
    public void setUp() {
        BackendServer.start();
        UserSession.getInstance().clearAccount();
    }

    static Activity openAccountTab() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.main_tabs)).check(R.id.main_tab_account);
        Idle.until(() -> true);
        return home;
    }

    @Test
    public void showsLinksOrTheAccountAsLoginChanges() {
        Activity home = openAccountTab();
        View links = home.findViewById(R.id.ll_login_register);
        assertEquals(View.VISIBLE, links.getVisibility());
        home.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());

        FZUserAccount account = new FZUserAccount();
        account.uid = "7";
        account.username = "手柄玩家";
        UserSession.getInstance().saveAccount(account);
        Idle.until(() -> links.getVisibility() == View.GONE);
        assertEquals("手柄玩家", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());

        UserSession.getInstance().clearAccount();
        Idle.until(() -> links.getVisibility() == View.VISIBLE);
    }
}

/*
 * Checks that MainActivity's account tab follows UserSession: saving or clearing an account
 * switches between the login links and the user's name without rebuilding the activity.
 * openAccountTab is also used by UpdateTest. The last part signs in through the account API, then
 * empties the HTTP client's cookie store. It checks that the published-articles action still
 * passes its permission check with only the saved account left.
 */
package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.RequestEncoder;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.OkHttpClient;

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
        // setup() runs the activity through its lifecycle, then checking the radio button switches
        // to the account tab. The Idle call with a condition that already holds is there for the
        // work Idle runs before testing it.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.main_tabs)).check(R.id.main_tab_account);
        Idle.until(() -> true);
        return home;
    }

    @Test
    public void showsLinksOrTheAccountAsLoginChanges() throws Exception {
        Activity home = openAccountTab();
        View links = home.findViewById(R.id.ll_login_register);
        assertEquals(View.VISIBLE, links.getVisibility());
        home.findViewById(R.id.tv_login).performClick();
        // The tap only starts an intent, so the assertion reads the class that intent names rather
        // than opening the screen.
        assertEquals(LoginActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());

        FZUserAccount account = new FZUserAccount();
        account.uid = "7";
        account.username = "手柄玩家";
        UserSession.getInstance().saveAccount(account);
        // The tab reacts to saveAccount on its own, so the test waits for the links to hide
        // instead of reopening the tab.
        Idle.until(() -> links.getVisibility() == View.GONE);
        assertEquals("手柄玩家", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());

        UserSession.getInstance().clearAccount();
        Idle.until(() -> links.getVisibility() == View.VISIBLE);

        // A saved sign-in after a restart (the client's cookies gone): the server still knows it.
        AccountApi api = ApiClient.getInstance().getRetrofit().create(AccountApi.class);
        String phone = RequestEncoder.encodePhone("13900000061");
        api.getVerifyCode(phone).blockingFirst();
        api.register(phone, BackendServer.smsCode("13900000061"), RequestEncoder.encodePassword("goodpass1")).blockingFirst();
        // blockingFirst waits on each call in turn. The code therefore exists before register, and
        // the account saved is the one the server just issued.
        UserSession.getInstance().saveAccount(api.login(phone, RequestEncoder.encodePassword("goodpass1"), "2", "").blockingFirst().data);
        OkHttpClient client = (OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory();
        // The client's cookie jar keeps its cookies in a private map field named cookies.
        // Reflection empties it, leaving only the saved account from this sign-in.
        Field cookies = client.cookieJar().getClass().getDeclaredField("cookies");
        cookies.setAccessible(true);
        ((Map<?, ?>) cookies.get(client.cookieJar())).clear();
        home.findViewById(R.id.ov_my_published_article).performClick();
        // The newest dialog right after the click is the one shown while the permission is
        // checked.
        Dialog checking = ShadowDialog.getLatestDialog();
        Idle.until(() -> !checking.isShowing());
        // Once the check dialog closes, no newer dialog may have replaced it.
        assertSame("no 没有发文权限 dialog", checking, ShadowDialog.getLatestDialog());
        UserSession.getInstance().clearAccount();
        // With the account cleared, the permission check is expected to return code 1.
        assertEquals(1, ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .checkPermission("v1.archives", "addArticle").blockingFirst().code);
    }
}

/*
 * Exercises the login screen reached by route "/login/login" against BackendServer. setUp starts
 * the backend and clears UserSession so each test begins logged out. The static helpers are also
 * used by ProfileTest: open builds the activity named by the recorded intent, register requests an
 * SMS code and registers with it, and shows searches a view tree for a text. The account test
 * checks link contrast, empty fields and a wrong password, then the right password. The other test
 * loops over two client packages, and each one binds a new phone through a dialog.
 */
package com.tormeren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.login.ui.login.LoginActivity;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen from its route "/login/login", against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        BackendServer.start();
        UserSession.getInstance().clearAccount();
    }

    static Activity open(String route) {
        // The route only records the start. open then loads the activity class named by the intent
        // and builds it from that same intent.
        ARouter.getInstance().build(route).navigation(RuntimeEnvironment.getApplication());
        android.content.Intent intent = Idle.nextStarted();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static void register(String phone, String password) {
        AccountApi api = ApiClient.getInstance().getRetrofit().create(AccountApi.class);
        api.getVerifyCode(RequestEncoder.encodePhone(phone)).blockingFirst();
        // Registration needs the code BackendServer issued for this phone, which is why the verify
        // code is requested first.
        api.register(RequestEncoder.encodePhone(phone), BackendServer.smsCode(phone),
                RequestEncoder.encodePassword(password)).blockingFirst();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Whether a view of the window shows the text (the error snackbar, for one). */
    static boolean shows(View view, String text) {
        // Searches depth first and stops at the first match. contentEquals compares the text's
        // characters, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndWrongPassword() {
        register("13900000011", "goodpass1");
        Activity login = open("/login/login");
        View root = login.getWindow().getDecorView();
        for (int link : new int[] {R.id.tv_forget_password, R.id.tv_register}) {
            // Both links need a contrast ratio above 4.5 against white, the WCAG AA level for
            // normal text.
            assertTrue(ColorUtils.calculateContrast(((TextView) root.findViewById(link)).getCurrentTextColor(), Color.WHITE) > 4.5);
        }

        // With both fields empty, the account error must appear somewhere in the window.
        root.findViewById(R.id.btn_login).performClick();
        Idle.until(() -> shows(root, "请输入账号"));

        type(root, R.id.et_account, "13900000011");
        type(root, R.id.et_password, "wrongpass");
        root.findViewById(R.id.btn_login).performClick();
        Idle.until(() -> shows(root, "密码错误"));
        // A wrong password must leave the session logged out.
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(root, R.id.et_password, "goodpass1");
        root.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the screen and saves the account with the registered phone.
        Idle.until(login::isFinishing);
        assertEquals("13900000011", UserSession.getInstance().getAccount().phone);
    }

    @Test
    public void qqAndWechatLoginBindAPhone() {
        // The two arrays are paired by index: each client package goes with its button.
        String[] clients = {"com.tencent.mobileqq", "com.tencent.mm"};
        int[] buttons = {R.id.iv_qq, R.id.iv_weixin};
        for (int i = 0; i < 2; i++) {
            PackageInfo client = new PackageInfo();
            client.packageName = clients[i];
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
            Activity login = open("/login/login");
            // The current dialog is captured first so the wait detects a new dialog rather than
            // one left from the previous round.
            Dialog before = ShadowDialog.getLatestDialog();
            // Gives 13900000012 and then 13900000013, both different from the account test's
            // number.
            String phone = "1390000001" + (2 + i);

            login.findViewById(buttons[i]).performClick();
            Idle.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            type(dialog, R.id.et_phone, phone);
            dialog.findViewById(R.id.tv_get_verify_code).performClick();
            // The code is polled until BackendServer has issued one for this phone.
            Idle.until(() -> BackendServer.smsCode(phone) != null);
            type(dialog, R.id.et_phone_verify_code, BackendServer.smsCode(phone));
            dialog.findViewById(R.id.btn_register).performClick();

            Idle.until(login::isFinishing);
            assertTrue(UserSession.getInstance().isLoggedIn());
            assertEquals(phone, UserSession.getInstance().getAccount().phone);
            // Clearing here lets the next round start logged out.
            UserSession.getInstance().clearAccount();
        }
    }
}

/*
 * Drives the login module's register, reset and login screens end to end against BackendServer,
 * typing through the LoginTest helpers and waiting on Idle for asynchronous work. fillAndSubmit
 * requests an SMS code, reads it back from the server and submits a form. login then proves the
 * stored credentials by checking the phone held in UserSession. The session is cleared before each
 * test, so that phone check can only pass after a login made by the screen under test.
 */
package com.tormeren.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.base.net.ApiClient;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Register and reset the password with an SMS code from the backend stand-in; the login screen
 * then takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterResetTest {

    @Before
    public void setUp() {
        BackendServer.start();
        UserSession.getInstance().clearAccount();
    }

    /** Fills phone, SMS code and the password twice, then taps the submit button. */
    private static void fillAndSubmit(Activity screen, String phone, String password, int submit) {
        View root = screen.getWindow().getDecorView();
        LoginTest.type(root, R.id.et_phone, phone);
        // The code held before the request may be null. It lets the wait below end only on a
        // freshly issued code. If an earlier request left a code stored, reading it at once would
        // submit a stale one.
        String before = BackendServer.smsCode(phone);
        root.findViewById(R.id.tv_get_verify_code).performClick();
        Idle.until(() -> BackendServer.smsCode(phone) != null && !BackendServer.smsCode(phone).equals(before));
        LoginTest.type(root, R.id.et_phone_verify_code, BackendServer.smsCode(phone));
        LoginTest.type(root, R.id.et_password, password);
        LoginTest.type(root, R.id.et_password_confirm, password);
        root.findViewById(submit).performClick();
        // The screen finishing is what marks a successful submit here.
        Idle.until(screen::isFinishing);
    }

    private static void login(String phone, String password) {
        Activity login = LoginTest.open("/login/login");
        LoginTest.type(login.getWindow().getDecorView(), R.id.et_account, phone);
        LoginTest.type(login.getWindow().getDecorView(), R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        Idle.until(login::isFinishing);
        assertEquals(phone, UserSession.getInstance().getAccount().phone);
    }

    /**
     * Builds and sets up the activity named by the most recently started intent. It passes that
     * intent so any extras reach the new screen. An unknown class name fails the test as an
     * AssertionError instead of needing a checked exception.
     */
    private static Activity next() {
        Intent intent = Idle.nextStarted();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerFromLoginScreenThenLogin() {
        // The register link only starts an intent, and next() turns that intent into the
        // registration screen.
        LoginTest.open("/login/login").findViewById(R.id.tv_register).performClick();
        fillAndSubmit(next(), "13900000021", "newpass88", R.id.btn_register);
        login("13900000021", "newpass88");
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        LoginTest.register("13900000022", "oldpass88");
        fillAndSubmit(LoginTest.open("/login/reset_password"), "13900000022", "newpass99", R.id.btn_reset);
        login("13900000022", "newpass99");
    }

    @Test
    public void resetThatCannotReachTheServerSaysSo() {
        Activity reset = LoginTest.open("/login/reset_password");
        View root = reset.getWindow().getDecorView();
        LoginTest.type(root, R.id.et_phone, "13900000023");
        LoginTest.type(root, R.id.et_phone_verify_code, "123456");
        LoginTest.type(root, R.id.et_password, "newpass99");
        LoginTest.type(root, R.id.et_password_confirm, "newpass99");
        // The property is set after the fields are typed, so only the submit request goes to a
        // local port with nothing serving. The error text must then appear on the screen.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:1/");
        try {
            root.findViewById(R.id.btn_reset).performClick();
            Idle.until(() -> LoginTest.shows(root, "网络请求失败"));
        } finally {
            // Runs even when the wait fails, so the backend is started again before the next test.
            BackendServer.start();
        }
    }
}

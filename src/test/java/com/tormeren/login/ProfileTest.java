/*
 * Exercises the logged-in profile screen and the agreement link on the login screen, reusing
 * LoginTest's register, type and open. loginAs registers a phone and saves the login response's
 * data straight into UserSession. ProfileNewActivity can then be built without going through the
 * login screen. The tests cover the shown nickname and logout through the "exit" dialog, the
 * nickname length rule, the agreement page, and the avatar flow. That flow runs from the picker
 * result through CutImageActivity to an uploaded URL stored on the account. Each test that logs in
 * uses its own phone number.
 */
package com.tormeren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.Idle;
import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.login.ui.user.CutImageActivity;
import com.tormeren.login.ui.user.NicknameEditActivity;
import com.tormeren.login.ui.user.ProfileNewActivity;
import com.tormeren.standin.BackendServer;
import com.zhihu.matisse.MatisseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screen of a logged-in account: nickname and logout; and the user agreement link.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        BackendServer.start();
    }

    /** Registers the phone and logs in through the API, as the login screen would. */
    static void loginAs(String phone) {
        // Register and login must use the same password, "goodpass1".
        LoginTest.register(phone, "goodpass1");
        UserSession.getInstance().saveAccount(ApiClient.getInstance().getRetrofit().create(AccountApi.class)
                .login(RequestEncoder.encodePhone(phone), RequestEncoder.encodePassword("goodpass1"), "2", "")
                .blockingFirst().data);
    }

    private static String notice(Activity profile, int id) {
        // Each option row contains its own tv_operate_notice, so the search starts inside the row
        // with the given id.
        return ((TextView) profile.findViewById(id).findViewById(com.tormeren.base.R.id.tv_operate_notice)).getText().toString();
    }

    @Test
    public void profileShowsNicknameAndLogsOut() {
        loginAs("13900000031");
        FragmentActivity profile = Robolectric.buildActivity(ProfileNewActivity.class).setup().get();
        assertEquals(UserSession.getInstance().getUsername(), notice(profile, R.id.ov_nickname));

        profile.findViewById(R.id.tv_exit).performClick();
        // Two waits are needed: first for the "exit" fragment to be added, then for its view to
        // exist, because the view is null before that.
        Idle.until(() -> profile.getSupportFragmentManager().findFragmentByTag("exit") != null);
        Idle.until(() -> profile.getSupportFragmentManager().findFragmentByTag("exit").getView() != null);
        profile.getSupportFragmentManager().findFragmentByTag("exit").getView()
                .findViewById(com.tormeren.base.R.id.btn_dialog_positive).performClick();
        Idle.until(profile::isFinishing);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void nicknameNeedsFourToEighteenCharacters() {
        loginAs("13900000032");
        Activity profile = Robolectric.buildActivity(ProfileNewActivity.class).setup().get();
        profile.findViewById(R.id.ov_nickname).performClick();
        // The edit screen is started for a result and built from that intent.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(NicknameEditActivity.class, intent).setup().get();

        // "abc" has three characters, below the minimum of four. The toast appears and the screen
        // stays open.
        LoginTest.type(edit.getWindow().getDecorView(), R.id.et_nickname, "abc");
        shadowOf(edit).clickMenuItem(R.id.menu_reset_nickname);
        assertEquals("昵称长度为4到18个字符", ShadowToast.getTextOfLatestToast());

        // "新的昵称abc" has a Java length of 7, inside 4 to 18. The save finishes with RESULT_OK and
        // updates the session's username.
        LoginTest.type(edit.getWindow().getDecorView(), R.id.et_nickname, "新的昵称abc");
        shadowOf(edit).clickMenuItem(R.id.menu_reset_nickname);
        Idle.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新的昵称abc", UserSession.getInstance().getUsername());
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        Activity login = LoginTest.open("/login/login");
        TextView agreement = login.findViewById(R.id.sltv_agree);
        Spanned text = (Spanned) agreement.getText();
        // Invokes the first ClickableSpan in the agreement text directly, so no touch event is
        // needed.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent web = Idle.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://portal.example/read.php?id=818&hideTop=1", web.getStringExtra("web_url"));
    }
    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        loginAs("13900000033");
        Idle.grantStartPermissions();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a 40x40 PNG to the cache directory to act as the picked image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity profile = Robolectric.buildActivity(ProfileNewActivity.class).setup().get();
        profile.findViewById(R.id.ov_avatar).performClick();
        // Waits for the picker to be started for a result before reading it.
        Idle.until(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Returns the picture's path under the picker's selection-path key. The profile screen
        // then starts the crop screen for a result.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity cut = Robolectric.buildActivity(CutImageActivity.class, crop).setup().get();
        shadowOf(cut).clickMenuItem(R.id.menu_cut_image);
        Idle.until(cut::isFinishing);
        // The crop result's "url" must equal the account's stored avatar and must start with the
        // API base URL.
        String url = shadowOf(cut).getResultIntent().getStringExtra("url");
        assertEquals(url, UserSession.getInstance().getAccount().avatar);
        assertTrue(url.startsWith(ApiClient.getBaseUrl()));
    }
}

/*
 * Robolectric tests of the share sheet that WebActivity shows from btn_share, opened through
 * WebPageTest.open as the app routes it. openSheet taps the button, finds the sheet fragment by
 * the simple name of its class and returns the dialog's window view, where the share rows live.
 * The tests check the clipboard and toast for the copy row, then the send intent, toast and reload
 * for the wechat row when its package is installed, and only a toast when it is not.
 */
package com.tormeren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.base.widget.ShareBottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share sheet as the web page opens it (btn_share).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private static final String URL = "http://127.0.0.1/detail/1";

    /**
     * The rows sit in the dialog's own window, not in the activity's view tree, so they are looked
     * up from the decor view.
     */
    private static View openSheet(WebActivity activity) {
        activity.findViewById(R.id.btn_share).performClick();
        // Showing a DialogFragment commits a transaction on the main looper; the sheet is not
        // findable until it has run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShareBottomSheetDialog.class.getSimpleName());
        assertNotNull(sheet);
        return sheet.getDialog().getWindow().getDecorView();
    }

    @Test
    public void copyLinkPutsItOnTheClipboard() throws Exception {
        WebActivity activity = WebPageTest.open(URL, null).get();
        openSheet(activity).findViewById(R.id.ll_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is exactly the page URL, with nothing added.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.already_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatShareGoesToTheClientAndReloadsThePage() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager makes the app see the client as
        // installed; without it the missing-client path of the last test is taken.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WebActivity activity = WebPageTest.open(URL, null).get();

        openSheet(activity).findViewById(R.id.ll_share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The share leaves as an ACTION_SEND intent bound to that package, with the URL inside its
        // text.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // After sharing, the page is loaded again with key_source=share appended as a query
        // string.
        assertEquals(URL + "?key_source=share",
                shadowOf(WebPageTest.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void wechatMissingIsReported() throws Exception {
        // No package is installed in this test, so the tap ends in a toast and no share.
        WebActivity activity = WebPageTest.open(URL, null).get();
        openSheet(activity).findViewById(R.id.ll_share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wechat_not_exist), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the in-app web page as the app opens it. open() navigates the ARouter route
 * "/web/main" with web_url and web_title, takes the intent that starts, checks it targets
 * WebActivity and builds the activity from it; ShareSheetTest reuses open() and webView(). The
 * tests check the loaded URL, the title the page reports, the close button, that a title given in
 * the route wins, and that a new intent reuses the same fragment.
 */
package com.tormeren.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.Idle;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.base.ui.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The in-app web page as the program opens it: ARouter "/web/main" with web_url.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * A null title leaves the toolbar to the title the page reports; a given one is kept.
     */
    static ActivityController<WebActivity> open(String url, String title) throws InterruptedException {
        ARouter.getInstance().build("/web/main").withString("web_url", url)
                .withString("web_title", title)
                // ARouter keeps the context of its first init; each test has a new application
                .navigation(RuntimeEnvironment.getApplication());
        // ARouter runs its interceptors on a worker thread, then starts the page on the main thread
        Intent intent = Idle.nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the page has loaded its
        // URL when this returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    static WebView webView(WebActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    @Test
    public void opensPageShowsItsTitleAndCloses() throws Exception {
        WebActivity activity = open("http://127.0.0.1/help", null).get();
        WebView web = webView(activity);
        assertEquals("http://127.0.0.1/help", shadowOf(web).getLastLoadedUrl());

        // Calling onReceivedTitle on the client the page installed acts as the page reporting its
        // title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "帮助");
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_title_toolbar)).getText().toString());

        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void givenTitleStaysAndTheFragmentIsFoundOnNewIntent() throws Exception {
        ActivityController<WebActivity> controller = open("http://127.0.0.1/a", "说明");
        WebActivity activity = controller.get();
        WebView web = webView(activity);
        // The page reports "page", but the title given in the route stays in the toolbar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "page");
        assertEquals("说明", ((TextView) activity.findViewById(R.id.tv_title_toolbar)).getText().toString());

        WebFragment fragment = (WebFragment) activity.findFragmentByTag(WebFragment.class.getName());
        // newIntent delivers the intent to the running activity: the fragment found under its
        // class name stays, and the new URL is loaded and stored in webUrl.
        controller.newIntent(new Intent(activity, WebActivity.class).putExtra("web_url", "http://127.0.0.1/b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, activity.findFragmentByTag(WebFragment.class.getName()));
        assertEquals("http://127.0.0.1/b", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/b", activity.webUrl);

        // a new intent with no extras at all keeps the page as it is
        controller.newIntent(new Intent(activity, WebActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With no web_url extra the page keeps the last URL it loaded.
        assertEquals("http://127.0.0.1/b", shadowOf(webView(activity)).getLastLoadedUrl());
    }
}

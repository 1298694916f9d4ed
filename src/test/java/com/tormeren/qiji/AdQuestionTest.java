/*
 * Starts SplashActivity with the guide and questionnaire flags in SharedPreferences chosen to set
 * its route, and with the ad served by BackendServer set per test. Navigation is read from
 * Idle.nextStarted in the order screens were started. Only QuestionActivity is actually built from
 * its intent. tearDown switches the ad off again so later tests see a splash without one.
 */
package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.ui.web.WebActivity;
import com.tormeren.Idle;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.qiji.ui.question.QuestionActivity;
import com.tormeren.qiji.ui.splash.SplashActivity;
import com.tormeren.standin.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;

/**
 * The splash ad from the backend (its logo, a tap on it) and the questionnaire the launcher opens once after the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AdQuestionTest {

    @After
    public void tearDown() {
        BackendServer.setAd(1, null, false, null);
    }

    @Test
    public void adTapOpensItsPageOverHome() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20 by 20 bitmap compressed to PNG gives the ad real image bytes to decode.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BackendServer.setAd(1, "http://portal.example/ad", true, png.toByteArray());
        Idle.grantStartPermissions();
        // With both flags true, the splash skips the guide and the questionnaire, so home follows
        // the ad.
        SPUtils.getInstance("sp_app").put("guide_show", true);
        SPUtils.getInstance("sp_app").put("question_show", true);
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The ad view appears only after the ad request completes, so the test waits for it before
        // reading the logo and tapping.
        Idle.until(() -> splash.findViewById(R.id.iv_ad) != null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_logo).getVisibility());
        splash.findViewById(R.id.iv_ad).performClick();
        assertTrue(splash.isFinishing());
        // The ad's page is started first, carrying its URL in the web_url extra, and home is
        // started after it.
        Intent page = Idle.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://portal.example/ad", page.getStringExtra("web_url"));
        assertEquals(MainActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());
    }

    @Test
    public void missingAdGoesHomeAndStopsWithoutCrashing() {
        Idle.grantStartPermissions();
        SPUtils.getInstance("sp_app").put("guide_show", true);
        SPUtils.getInstance("sp_app").put("question_show", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Calling showAd with null directly covers a response with no ad, and the splash still
        // starts home.
        splash.get().showAd(null);
        assertEquals(MainActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());
        // Pausing and stopping after it has left checks that the rest of the lifecycle runs
        // without an exception.
        splash.pause().stop();
    }

    @Test
    public void questionnaireOnceAfterTheGuideFollowsTheAnswersToItsEndThenHome() {
        ShadowSettings.setCanDrawOverlays(true);
        Idle.grantStartPermissions();
        SPUtils.getInstance("sp_app").put("guide_show", true);
        // With the guide seen and question_show false, the splash goes to the questionnaire. The
        // flag is already true before the questionnaire opens, so it is shown only once.
        SPUtils.getInstance("sp_app").put("question_show", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Idle.nextStarted();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SPUtils.getInstance("sp_app").getBoolean("question_show"));
        // Built with the started intent so any extras the splash passed reach the questionnaire.
        Activity questions = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
        TextView title = questions.findViewById(R.id.tv_question_title);
        RecyclerView answers = questions.findViewById(R.id.recycler_view);
        assertEquals("你主要在哪里玩游戏？", title.getText().toString());

        // Rows exist only after the RecyclerView lays out, so each tap first waits for its view
        // holder. The second answer to the first question leads to the question checked next.
        Idle.until(() -> answers.findViewHolderForAdapterPosition(1) != null);
        answers.findViewHolderForAdapterPosition(1).itemView.performClick();
        Idle.until(() -> "你最常玩哪类游戏？".contentEquals(title.getText()));
        Idle.until(() -> answers.findViewHolderForAdapterPosition(0) != null);
        // The first answer to that question ends the questionnaire: the activity finishes and
        // starts home.
        answers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(questions.isFinishing());
        assertEquals(MainActivity.class.getName(), Idle.nextStarted().getComponent().getClassName());
    }
}

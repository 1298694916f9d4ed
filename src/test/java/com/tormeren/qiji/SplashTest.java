/*
 * Launches SplashActivity with the ad switched off and start permissions granted, then reads the
 * screen it starts next from Idle.nextStarted. The guide flag decides between GuideActivity and
 * MainActivity.
 */
package com.tormeren.qiji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.Idle;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.qiji.ui.splash.GuideActivity;
import com.tormeren.qiji.ui.splash.SplashActivity;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher: permissions, then the ad request to the backend, then the guide on the first run
 * or home afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        BackendServer.setAd(1, null, false, null);
        Idle.grantStartPermissions();
        // Cleared before each test as the first-run state. laterRunsLeadHome sets it again.
        SPUtils.getInstance("sp_app").put("guide_show", false);
    }

    @Test
    public void firstRunLeadsToGuide() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Idle.nextStarted();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunsLeadHome() {
        SPUtils.getInstance("sp_app").put("guide_show", true);
        // Also needed: with question_show false, the splash opens the questionnaire instead of
        // home, as AdQuestionTest shows.
        SPUtils.getInstance("sp_app").put("question_show", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Idle.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}

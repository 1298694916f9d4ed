/*
 * Runs a real start from SplashActivity to MainActivity under Robolectric, with native graphics on
 * a 360 by 640 dp screen. It then prints every visible text on the home screen and saves a picture
 * of it. The stored flags send the splash down its home branch, and the home screen is built from
 * the intent that the splash starts.
 */
package com.tormeren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.tormeren.qiji.ui.main.MainActivity;
import com.tormeren.qiji.ui.splash.SplashActivity;
import com.tormeren.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start: the launcher runs on to the home screen. Also the README's start command:
 * it prints what the home screen shows and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStartTest {

    @Test
    public void launcherReachesHome() throws Exception {
        BackendServer.start();
        Idle.grantStartPermissions();
        // With both guide_show and question_show true, SplashActivity.goOn skips the guide and the
        // questionnaire and goes home. With question_show false it would open the questionnaire
        // first.
        SPUtils.getInstance("sp_app").put("guide_show", true);
        SPUtils.getInstance("sp_app").put("question_show", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash moves on only through an ad event or a skip, so this waits for the intent it
        // starts, idling the main looper for up to 20 seconds.
        Intent next = Idle.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("HOME SCREEN:" + texts);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative, so the file lands in the working directory of the test run.
        try (FileOutputStream out = new FileOutputStream("home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden or gone views, and everything below them, are left out, so only text that is on
        // screen gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.tormeren.qiji.ui.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The launcher: the program starts here and goes on to the home screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goHome();
    }

    private void goHome() {
        ARouter.getInstance().build("/main/home").navigation(this);
        finish();
    }
}

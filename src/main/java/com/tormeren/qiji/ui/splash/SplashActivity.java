package com.tormeren.qiji.ui.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.AdvertiseBean;

/**
 * The launcher: the splash screen, then the ad when the backend has one, then the guide on the
 * first run or else the home screen.
 */
public class SplashActivity extends AppCompatActivity implements SplashFragment.SplashListener {

    private boolean leaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), SplashFragment.newInstance(),
                    SplashFragment.class.getSimpleName(), android.R.id.content);
        }
    }

    @Override
    public void showAd(AdvertiseBean advertiseBean) {
        goOn();
    }

    @Override
    public void onSkip() {
        goOn();
    }

    /** Leaves the splash once, for the guide on the first run, else for home. */
    private void goOn() {
        if (leaving) {
            return;
        }
        leaving = true;
        if (SPUtils.getInstance("sp_app").getBoolean("guide_show")) {
            ARouter.getInstance().build("/main/home").navigation(this);
        } else {
            GuideActivity.start(this);
        }
        finish();
    }
}

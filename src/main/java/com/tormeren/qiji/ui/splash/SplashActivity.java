package com.tormeren.qiji.ui.splash;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.AdvertiseBean;

/**
 * The launcher: the splash screen, then the ad when the backend has one, then the guide on the
 * first run or else the home screen.
 */
public class SplashActivity extends AppCompatActivity implements SplashFragment.SplashListener, AdFragment.AdListener {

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
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AdFragment.newInstance(advertiseBean), AdFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onAdEvent(int type, String data) {
        goOn();
        if (!TextUtils.isEmpty(data)) {
            ARouter.getInstance().build("/web/main").withString("web_url", data).navigation(this);
        }
    }

    @Override
    public void onSkip() {
        goOn();
    }

    /** Leaves the splash once, for the guide on the first run, the questionnaire once after it, else for home. */
    private void goOn() {
        if (leaving) {
            return;
        }
        leaving = true;
        SPUtils sp = SPUtils.getInstance("sp_app");
        if (sp.getBoolean("guide_show") && !sp.getBoolean("question_show")) {
            sp.put("question_show", true);
            ARouter.getInstance().build("/main/question").navigation(this);
        } else if (sp.getBoolean("guide_show")) {
            ARouter.getInstance().build("/main/home").navigation(this);
        } else {
            GuideActivity.start(this);
        }
        finish();
    }
}

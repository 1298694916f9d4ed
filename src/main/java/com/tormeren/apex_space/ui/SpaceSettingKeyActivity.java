/*
 * Hosts SpaceSettingKeyFragment in fl_container. The tag check adds the fragment only when none is
 * present yet, so a fragment restored after recreation is not duplicated; start(Context) is the
 * launch helper.
 */
package com.tormeren.apex_space.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 按键设置
 */
public class SpaceSettingKeyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(SpaceSettingKeyFragment.class.getSimpleName()) == null) {
            SpaceSettingKeyFragment fragment = SpaceSettingKeyFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SpaceSettingKeyFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    /**
     * Launches with no extras, matching the argument-free newInstance() used in onCreate.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SpaceSettingKeyActivity.class);
        context.startActivity(starter);
    }
}

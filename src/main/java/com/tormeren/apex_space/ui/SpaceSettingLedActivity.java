/*
 * Hosts SpaceSettingLedFragment in the shared single-container layout; start() opens it from any
 * context.
 */
package com.tormeren.apex_space.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

public class SpaceSettingLedActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SpaceSettingLedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only when none with its tag exists, so a recreated activity reuses the
        // restored fragment instead of stacking a second one.
        if (findFragmentByTag(SpaceSettingLedFragment.class.getSimpleName()) == null) {
            SpaceSettingLedFragment fragment = SpaceSettingLedFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SpaceSettingLedFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

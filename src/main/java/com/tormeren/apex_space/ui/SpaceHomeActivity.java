/*
 * Hosts SpaceHomeFragment in the shared single-container layout.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 宇宙空间首页 activity
 */
public class SpaceHomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the fragment under its tag,
        // so this lookup stops a second copy from being added on top of it.
        if (findFragmentByTag(SpaceHomeFragment.class.getSimpleName()) == null) {
            SpaceHomeFragment fragment = SpaceHomeFragment.newInstance();
            ActivityFragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    fragment,
                    SpaceHomeFragment.class.getSimpleName(),
                    R.id.fl_container
            );
        }
    }
}

/*
 * Hosts SpaceHomeNoLineSettingSelectPopFragment and hands it the key_id extra from the launching
 * intent.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 蓝牙按键键位设置弹窗的activity
 */
public class SpaceHomeNoLineSettingSelectPopActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key_id extra becomes 0, so the fragment always receives a value and never
        // falls back to its own -1 default.
        int keyId = getIntent().getIntExtra("key_id", 0);
        // The tag lookup stops a restored fragment from being added a second time after
        // recreation.
        if (findFragmentByTag(SpaceHomeNoLineSettingSelectPopFragment.class.getSimpleName()) == null) {
            SpaceHomeNoLineSettingSelectPopFragment fragment = SpaceHomeNoLineSettingSelectPopFragment.newInstance(keyId);
            ActivityFragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    fragment,
                    SpaceHomeNoLineSettingSelectPopFragment.class.getSimpleName(),
                    R.id.fl_container
            );

        }
    }
}

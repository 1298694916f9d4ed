/*
 * Hosts SpaceHomeSettingLedColorFragment and passes it the color float array from the launching
 * intent.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 灯光颜色选择 activity
 */
public class SpaceHomeSettingLedColorActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFloatArrayExtra returns null when the extra is absent, and that null is passed on to
        // newInstance unchanged.
        float[] col = getIntent().getFloatArrayExtra("color");
        // Skipped when the fragment manager has already restored the fragment under this tag, so
        // recreation does not stack a second copy.
        if (findFragmentByTag(SpaceHomeSettingLedColorFragment.class.getSimpleName()) == null) {
            SpaceHomeSettingLedColorFragment fragment = SpaceHomeSettingLedColorFragment.newInstance(col);
            ActivityFragmentUtils.addFragment(
                    getSupportFragmentManager(),
                    fragment,
                    SpaceHomeSettingLedColorFragment.class.getSimpleName(),
                    R.id.fl_container
            );
        }
    }

}

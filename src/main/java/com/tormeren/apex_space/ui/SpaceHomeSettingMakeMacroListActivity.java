/*
 * Hosts the macro list fragment in fl_container and passes it the "key_id" extra, which is -1 when
 * absent. The fragment is added only when none with its class-name tag exists, so a fragment
 * restored after recreation is reused and a second one is not stacked on top.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

/**
 * 创建宏，传参 keyID 也就是需要设置宏的按键ID
 */
public class SpaceHomeSettingMakeMacroListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int keyId = getIntent().getIntExtra("key_id", -1);
        if (findFragmentByTag(SpaceHomeSettingMakeMacroListFragment.class.getSimpleName()) == null) {
            SpaceHomeSettingMakeMacroListFragment fragment = SpaceHomeSettingMakeMacroListFragment.newInstance(keyId);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SpaceHomeSettingMakeMacroListFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

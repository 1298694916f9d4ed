/*
 * Hosts SpaceSettingKeyListImportFragment and hands it the "list_string" string array from the
 * launching intent as the fragment's argument.
 */
package com.tormeren.apex_space.ui;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.device_manager.R;

public class SpaceSettingKeyListImportActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] listString = getIntent().getStringArrayExtra("list_string");
        // The tag lookup stops a recreated activity from adding a second fragment on top of the
        // one the fragment manager restores; the restored fragment keeps its earlier arguments.
        if (findFragmentByTag(SpaceSettingKeyListImportFragment.class.getSimpleName()) == null) {
            SpaceSettingKeyListImportFragment fragment = SpaceSettingKeyListImportFragment.newInstance(listString);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, SpaceSettingKeyListImportFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

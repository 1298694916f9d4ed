/*
 * Shows the crop screen by placing a CutImageFragment, built from the launching intent's
 * "imagePath" extra, into the fl_container view.
 */
package com.tormeren.login.ui.user;

import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

public class CutImageActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("imagePath");
        // The tag lookup finds a fragment restored after recreation, so only a first launch adds
        // one and no duplicate is stacked.
        if (findFragmentByTag(CutImageFragment.class.getSimpleName()) == null) {
            CutImageFragment cutImageFragment = CutImageFragment.newInstance(imagePath);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), cutImageFragment,
                    CutImageFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

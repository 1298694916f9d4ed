/*
 * Hosts CommunityMyZanMessageFragment under the router path /community/zan_message, using the
 * single-container activity_fragment layout.
 */
package com.tormeren.community.ui.prize;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.community.R;

@Route(path = "/community/zan_message")
public class CommunityMyZanMessageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = findFragmentByTag(CommunityMyZanMessageFragment.class.getSimpleName());
        // The fragment is created and added only when none with this class-name tag is found, so
        // only one copy is placed in fl_container.
        if (fragment == null) {
            fragment = CommunityMyZanMessageFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, CommunityMyZanMessageFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

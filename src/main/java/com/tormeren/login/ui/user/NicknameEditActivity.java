/*
 * Hosts the nickname editor: on first creation it adds a NicknameEditFragment into fl_container
 * under the fragment's simple class name, and a restored fragment with that tag is reused.
 */
package com.tormeren.login.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

public class NicknameEditActivity extends BaseActivity {

    /**
     * Package-private; ProfileNewActivity launches this intent with request code 3 and refreshes
     * the profile on RESULT_OK.
     */
    static Intent newIntent(Context context) {
        return new Intent(context, NicknameEditActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragmentByTag(NicknameEditFragment.class.getSimpleName()) == null) {
            NicknameEditFragment nicknameEditFragment = NicknameEditFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), nicknameEditFragment,
                    NicknameEditFragment.class.getSimpleName(), R.id.fl_container);
        }
    }
}

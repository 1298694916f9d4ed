/*
 * Hosts the registration screen. The activity puts a single RegisterFragment into its container,
 * and start() is the entry point other screens use to open it.
 */
package com.tormeren.login.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

public class RegisterActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, a fragment restored under this tag is found, so it is
        // not added a second time on top of it.
        if (findFragmentByTag(RegisterFragment.class.getSimpleName()) == null) {
            RegisterFragment registerFragment = RegisterFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), registerFragment,
                    RegisterFragment.class.getSimpleName(),R.id.fl_container);
        }
    }

    /**
     * 跳转到注册页
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

}

/*
 * Routable activity for the login screen that inflates a generic fragment layout and places one
 * LoginFragment into its fl_container.
 */
package com.tormeren.login.ui.login;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

@Route(path = "/login/login")
public class LoginActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag check is needed because after recreation the fragment manager restores the
        // earlier fragment, and adding another would stack a second one.
        if (findFragmentByTag(LoginFragment.class.getSimpleName()) == null) {
            LoginFragment fragment = LoginFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, LoginFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

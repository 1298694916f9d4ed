/*
 * Hosts the password reset screen, opened through its router path or launch(), by placing one
 * ResetPasswordFragment into the shared fragment container layout.
 */
package com.tormeren.login.ui.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.login.R;

@Route(path = "/login/reset_password")
public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the fragment manager restores the existing fragment under
        // this tag, so a new one is added only on first creation and no duplicate stacks up.
        if (findFragmentByTag(ResetPasswordFragment.class.getSimpleName()) == null) {
            ResetPasswordFragment fragment = ResetPasswordFragment.newInstance();
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment, ResetPasswordFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    public static void launch(final Context context) {
        context.startActivity(new Intent(context, ResetPasswordActivity.class));
    }
}

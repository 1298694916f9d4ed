/*
 * Sends the user to the system overlay-permission page and, each time the page resumes, leaves as
 * soon as FloatWindowParamManager reports the permission granted. When this activity is the task
 * root, leaving opens the home route first so the app keeps a screen. Cancel leaves the same way.
 */
package com.tormeren.device_manager.ui.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.device_manager.R;

/**
 * 悬浮窗权限（路由 "/device/open_float_window_permission"）：打开系统的授权页，授权后返回；
 * 启动流程中打开时（没有上一页）继续进入首页。
 */
public class FloatWindowPermissionActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_float_permission_title);
        ((TextView) findViewById(R.id.tv_message)).setText(R.string.device_float_permission_message);
        ((TextView) findViewById(R.id.btn_primary)).setText(R.string.setting_now);
        // The package: URI opens the permission page for this app directly.
        findViewById(R.id.btn_primary).setOnClickListener(v -> startActivity(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))));
        ((TextView) findViewById(R.id.btn_secondary)).setText(R.string.cancel);
        findViewById(R.id.btn_secondary).setOnClickListener(v -> leave());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, so an already-granted permission leaves at once.
        if (FloatWindowParamManager.checkPermission(this)) {
            leave();
        }
    }

    private void leave() {
        if (isTaskRoot()) {
            ARouter.getInstance().build("/main/home").navigation(this);
        }
        finish();
    }
}

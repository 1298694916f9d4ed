/*
 * Base activity for every page. onCreate sets the subclass layout, finds the title view and calls
 * the initStatusBar hook. onStart registers with EventBus, and onDestroy dismisses the loading
 * dialog and unregisters. The back key and the toolbar's up arrow go first to the visible
 * FZFragments and reach the default handling only when none of them consumes the event. Because it
 * extends RxAppCompatActivity, subclasses can bind Rx streams to its lifecycle.
 */
package com.tormeren.base.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.tormeren.base.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * 所有页面的基类: 布局、标题栏、加载框、EventBus 注册和返回键分发。
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /** 标题栏文字, 布局里 id 为 tv_title_toolbar 的 TextView */
    protected TextView titleView;
    /**
     * Stays null until initToolbar runs.
     */
    protected Toolbar toolbar;
    /**
     * Holds at most one dialog, because showLoading closes any earlier one first.
     */
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, otherwise titleView would be null.
        setContentView(getLayoutId());
        titleView = findViewById(R.id.tv_title_toolbar);
        initStatusBar();
    }

    /** 状态栏样式, 子类按需覆盖 */
    protected void initStatusBar() {
    }

    /** 把布局里的 toolbar 设为 ActionBar, 显示返回箭头 */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // Hides the default ActionBar label so only titleView shows text.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public Context getContext() {
        return this;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void showLoading(String message, boolean cancelable) {
        // Without this, a second call would leave the earlier dialog on screen with nothing
        // holding it.
        hideLoading();
        loadingDialog = ProgressDialog.show(this, null, message, true, cancelable);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already gone (for example, cancelled by the user), so
        // the next call starts fresh.
        loadingDialog = null;
    }

    public void finishPage() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, but the isRegistered check makes repeat calls harmless.
        // Unregistering happens only in onDestroy, so events still arrive while the page is
        // stopped.
        registerEventBus();
    }

    /** 有 @Subscribe 方法的页面才会注册; 重复调用无影响 */
    public void registerEventBus() {
        registerEventBus(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Package-private and static so FZFragment can share this logic.
     */
    static void registerEventBus(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        try {
            // EventBus throws EventBusException when the object has no @Subscribe methods.
            // Catching it lets every page call this without checking first.
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // 没有订阅方法
        }
    }

    /** 先交给当前显示的 FZFragment 处理返回键 */
    @Override
    public void onBackPressed() {
        // Stops at the first visible FZFragment that returns true. FZFragment's default finishes
        // the host and returns true, so any visible fragment that does not override it closes the
        // activity here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FZFragment && fragment.isVisible()
                    && ((FZFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FZFragment && fragment.isVisible()
                    && ((FZFragment) fragment).onSupportNavigateUp()) {
                return true;
            }
        }
        // When no fragment handles the up arrow, this walks the fragments a second time through
        // onBackPressed. The method returns true in every case.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before super.onDestroy so its window does not outlive the activity.
        hideLoading();
        unregisterEventBus();
        super.onDestroy();
    }
}

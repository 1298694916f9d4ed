/*
 * Base fragment. onAttach stores the host, onCreateView inflates the subclass layout, and
 * onViewCreated finds the title view and calls initStatusBar. EventBus registration happens in
 * onStart and is undone in onDestroyView, so a view recreated from the back stack registers again.
 * The loading dialog is closed with the view, and the main-thread handler's pending messages are
 * dropped in onDestroy.
 */
package com.tormeren.base.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.trello.rxlifecycle3.components.support.RxFragment;
import com.tormeren.base.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有 Fragment 的基类: 填充布局、宿主 Activity、标题栏、加载框、主线程 Handler、
 * EventBus 注册和返回键。
 */
public abstract class FZFragment extends RxFragment {

    /** 宿主 Activity, onAttach 时赋值 */
    protected FragmentActivity activity;
    /**
     * Set in onCreateView; findView returns null before then.
     */
    protected View rootView;
    /** 标题栏文字, 布局里 id 为 tv_title_toolbar 的 TextView */
    protected TextView titleView;
    protected Toolbar toolbar;
    /**
     * Created lazily on the first getHandler call.
     */
    private Handler handler;
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other Context throws ClassCastException
        // here.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found only after the view exists, so titleView is null in earlier callbacks.
        titleView = view.findViewById(R.id.tv_title_toolbar);
        initStatusBar();
    }

    /** 状态栏样式, 子类按需覆盖 */
    protected void initStatusBar() {
    }

    /** 把布局里的 toolbar 设为宿主的 ActionBar, 显示返回箭头; 返回箭头回到 onOptionsItemSelected */
    protected void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.tv_title_toolbar);
        // With a non-AppCompat host, the toolbar stays a plain view and no menu callbacks are
        // enabled.
        if (toolbar != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setHasOptionsMenu(true);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public Context getHostContext() {
        // Falls back to getContext before onAttach, which can still be null.
        return activity != null ? activity : getContext();
    }

    public Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so posted work runs on the UI thread whatever thread posts
            // it.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void showLoading(String message, boolean cancelable) {
        hideLoading();
        loadingDialog = ProgressDialog.show(getHostContext(), null, message, true, cancelable);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** 关闭宿主页面 */
    public void finishPage() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** 返回键; 默认关闭宿主页面。返回 true 表示已处理 */
    public boolean onBackPressed() {
        // Consumes the key by default, and BaseActivity stops at the first fragment that consumes
        // it. A fragment that needs the normal back-stack pop must override this and return false.
        finishPage();
        return true;
    }

    /** 标题栏返回箭头; 默认同返回键 */
    public boolean onSupportNavigateUp() {
        return onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    /** 有 @Subscribe 方法的 Fragment 才会注册; 重复调用无影响 */
    public void registerEventBus() {
        BaseActivity.registerEventBus(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        // Unregisters here, not in onDestroy, so events do not reach a fragment whose views are
        // gone.
        unregisterEventBus();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message, so posted work never runs
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}

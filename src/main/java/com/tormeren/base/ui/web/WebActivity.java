/*
 * Hosts a WebFragment below a toolbar with share and close buttons, opened through the "/web/main"
 * route. ARouter injection fills the URL and optional title from the intent, and the fragment is
 * found again by its class-name tag. The fragment reports the page's title and icon through
 * PageCallback, and those values are cached for sharing. After a successful share, or when a new
 * intent arrives, the existing fragment gets new arguments and reloads instead of being replaced.
 */
package com.tormeren.base.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.tormeren.base.R;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.widget.ShareBottomSheetDialog;

/**
 * @Description 有分享功能的webActivity
 */
@Route(path = "/web/main")
public class WebActivity extends BaseActivity implements WebFragment.PageCallback {

    /**
     * Filled from the "web_url" extra by injection, and also used as the link that is shared and
     * reloaded.
     */
    public String webUrl;

    /**
     * From the "web_title" extra; when non-empty it keeps the toolbar title fixed, so page titles
     * do not override it.
     */
    public String webTitle;

    /**
     * Last title reported by the page; it stays null until the fragment reports one and is passed
     * as the share title.
     */
    private String pageTitle;
    private Bitmap pageIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before webTitle and webUrl are read below, otherwise both are still null.
        ARouter.getInstance().inject(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        titleView = findViewById(R.id.tv_title_toolbar);

        // A failure to set the flag is only logged, so the screen still opens.
        try {
            //硬件加速
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ObjectUtils.isNotEmpty(webTitle)) {
            titleView.setText(webTitle);
        }


        // When a fragment already exists, for example one restored after recreation, no second one
        // is created, so the page is not loaded twice.
        if (findFragmentByTag(WebFragment.class.getName()) == null) {
            WebFragment webFragment = WebFragment.newInstance(webUrl);
            FragmentUtils.replace(getSupportFragmentManager(), webFragment, R.id.fl_container);
        }

        // Debouncing ignores rapid repeat taps, so one burst of taps opens at most one share
        // dialog or one back action.
        ClickUtils.applySingleDebouncing(findViewById(R.id.btn_share), this::onShareClick);
        ClickUtils.applySingleDebouncing(findViewById(R.id.btn_close), this::onCloseClick);
    }

    private void onShareClick(View view) {
        share();
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void share() {
        // Without a connection only a toast is shown and no dialog opens.
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_error_notice));
            return;
        }
        ShareBottomSheetDialog dialog = ShareBottomSheetDialog.newInstanceWithBitmap(pageTitle, "",
                webUrl, pageIcon, true);
        dialog.setCallback(new ShareBottomSheetDialog.ShareCallback() {
            @Override
            public void onShareSuccess() {
                dialog.dismiss();
                // With no fragment present, a new one is built with the URL and source "share";
                // otherwise the same values replace the fragment's arguments before it reloads.
                WebFragment oldFragment = (WebFragment) findFragmentByTag(WebFragment.class.getName());
                if (oldFragment == null){
                    WebFragment fragment = WebFragment.newInstanceWithSource(webUrl, "share");
                    FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.fl_container);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", webUrl);
                    bundle.putString("key_source", "share");
                    oldFragment.setArguments(bundle);
                    oldFragment.reload();
                }
            }


            @Override
            public void onShare() {

            }
        });
        dialog.show(getSupportFragmentManager(), ShareBottomSheetDialog.class.getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Injection reads getIntent(), so the new intent must be set first or the old extras would
        // be injected again.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        WebFragment webFragment = (WebFragment) findFragmentByTag(WebFragment.class.getName());
        if (webFragment == null) {
            webFragment = WebFragment.newInstance(webUrl);
            FragmentUtils.replace(getSupportFragmentManager(), webFragment, R.id.fl_container);
        } else {
            Bundle bu = new Bundle();
            // The new intent's extras, if any, replace the fragment's arguments and reload uses them.
            if (intent.getExtras() != null) bu.putAll(intent.getExtras());
            webFragment.setArguments(bu);
            webFragment.reload();
        }
    }

    @Override
    public void onPageTitleReceived(String title) {
        this.pageTitle = title;
        // The page's own title is shown only when no explicit title was passed in.
        if (ObjectUtils.isEmpty(webTitle)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onPageIconReceived(Bitmap bitmap) {
        // Cached so the next share dialog can use it as the image.
        this.pageIcon = bitmap;
    }
}

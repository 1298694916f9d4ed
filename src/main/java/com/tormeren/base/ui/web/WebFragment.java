/*
 * Shows a web page in a WebView. The factory methods store the address and an optional source tag
 * in the arguments, and onViewCreated sets up the WebView and then calls reload, which builds the
 * final address from those arguments. Title and icon updates from the WebChromeClient go to the
 * host activity only when it implements PageCallback. reload returns early while webView is still
 * null, so it only loads once onViewCreated has set the view.
 */
package com.tormeren.base.ui.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeren.base.R;
import com.tormeren.base.common.FZFragment;

/**
 * 网页: 在 WebView 里打开参数 web_url, 页面标题和图标交给实现 {@link PageCallback} 的宿主。
 * 参数 key_source 不为空时以 key_source=… 附在网址后。
 */
public class WebFragment extends FZFragment {

    public interface PageCallback {
        void onPageTitleReceived(String title);

        void onPageIconReceived(Bitmap bitmap);
    }

    private WebView webView;

    public static WebFragment newInstance(String url) {
        // A null source makes reload append nothing, so the page opens at the given address
        // unchanged.
        return newInstanceWithSource(url, null);
    }

    public static WebFragment newInstanceWithSource(String url, String source) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        // A null source is stored as is; reload treats null and empty alike and adds no parameter.
        bundle.putString("key_source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = findView(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The host is checked on every callback, so a host that does not implement
                // PageCallback simply gets no title.
                if (activity instanceof PageCallback) {
                    ((PageCallback) activity).onPageTitleReceived(title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (activity instanceof PageCallback) {
                    ((PageCallback) activity).onPageIconReceived(icon);
                }
            }
        });
        reload();
    }

    /** 按当前参数重新打开网页 */
    public void reload() {
        Bundle args = getArguments();
        // Returns before the view exists or when there is no address, so calling it early is
        // harmless.
        if (webView == null || args == null || TextUtils.isEmpty(args.getString("web_url"))) {
            return;
        }
        String url = args.getString("web_url");
        String source = args.getString("key_source");
        if (!TextUtils.isEmpty(source)) {
            url += (url.contains("?") ? "&" : "?") + "key_source=" + source;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base class tears the view down, so it stops loading
        // and releases its resources.
        webView.destroy();
        super.onDestroyView();
    }
}

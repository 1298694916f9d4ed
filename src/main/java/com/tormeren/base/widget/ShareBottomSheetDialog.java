/*
 * Shows a bottom sheet that shares a title, text, link and image to WeChat, WeChat Moments or QQ
 * through ShareSDK, or copies the link. The factory methods store the values in the fragment
 * arguments. onCreateDialog reads them into fields, builds a single PlatformActionListener and
 * wires the buttons, so share and onCopyClick rely on it having run first. The optional
 * ShareCallback gets onShare when a share is started or the link is copied, and gets
 * onShareSuccess only when ShareSDK reports completion.
 */
package com.tormeren.base.widget;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.StringUtils;
import com.tormeren.base.R;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

public class ShareBottomSheetDialog extends BottomSheetDialogFragment {

    private String shareLink;
    private String shareContent;
    private String shareTitle;
    private String shareImageUrl;
    private Bitmap shareBitmap;
    /**
     * Decides whether the copy-link row is shown.
     */
    private boolean shareToCopy;

    private PlatformActionListener platformActionListener;

    /**
     * This is a plain field that is not stored in the arguments, so a fragment the system
     * recreates has no callback until setCallback is called again.
     */
    private ShareCallback callback;

    public static ShareBottomSheetDialog newInstance(String shareTitle,
                                                     String shareContent,
                                                     String shareLink,
                                                     String shareNetImageUrl) {
        // Shows the copy option by default.
        return newInstanceWithImageUrl(shareTitle, shareContent, shareLink, shareNetImageUrl, true);
    }

    public static ShareBottomSheetDialog newInstanceWithBitmap(String shareTitle,
                                                               String shareContent,
                                                               String shareLink,
                                                               Bitmap shareBitmap,
                                                               boolean shareToCopy) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString("share_link", shareLink);
        args.putString("share_title", shareTitle);
        args.putString("share_content", shareContent);
        // Only this factory supplies a bitmap and leaves the image URL key absent; share prefers
        // the bitmap in any case.
        args.putParcelable("share_img_bitmap", shareBitmap);
        args.putBoolean("share_to_copy", shareToCopy);
        dialog.setArguments(args);
        return dialog;
    }

    public static ShareBottomSheetDialog newInstanceWithImageUrl(String shareTitle,
                                                                 String shareContent,
                                                                 String shareLink,
                                                                 String shareNetImageUrl,
                                                                 boolean shareToCopy) {
        ShareBottomSheetDialog dialog = new ShareBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString("share_link", shareLink);
        args.putString("share_title", shareTitle);
        args.putString("share_content", shareContent);
        args.putString("share_img", shareNetImageUrl);
        args.putBoolean("share_to_copy", shareToCopy);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the fields stay null and false, so the copy row is hidden and share
        // falls back to the launcher icon.
        Bundle arguments = getArguments();
        if (arguments != null) {
            shareLink = arguments.getString("share_link");
            shareTitle = arguments.getString("share_title");
            shareContent = arguments.getString("share_content");
            shareImageUrl = arguments.getString("share_img");
            shareToCopy = arguments.getBoolean("share_to_copy");
            shareBitmap = arguments.getParcelable("share_img_bitmap");
        }
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setContentView(R.layout.layout_dialog_share);
        platformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Posted to the main looper so the toast, callback and dismissal run on the UI
                // thread whichever thread reports. dismissAllowingStateLoss avoids failing if the
                // state was already saved.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ToastUtil.show(getString(R.string.share_success));
                    if (callback != null) {
                        callback.onShareSuccess();
                    }
                    dismissAllowingStateLoss();
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    dismissAllowingStateLoss();
                    // Dismisses first, then stops if the fragment is no longer added, because
                    // getString needs an attached context.
                    if (!isAdded()) return;
                    // Throwable.toString gives the bare class name only when the message is null;
                    // a WeChat exception that carries a message falls through to the generic
                    // failure toast.
                    if (TextUtils.equals(throwable.toString(), "cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                        ToastUtil.show(getString(R.string.wechat_not_exist));
                    } else {
                        ToastUtil.show(getString(R.string.share_failed));
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Runs on the calling thread, with no toast and no callback.
                dismissAllowingStateLoss();
            }
        };
        bottomSheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        bottomSheetDialog.findViewById(R.id.ll_share_wechat).setOnClickListener(this::onWechatClick);
        bottomSheetDialog.findViewById(R.id.ll_share_wechat_moments).setOnClickListener(this::onWechatMomentsClick);
        bottomSheetDialog.findViewById(R.id.ll_share_qq).setOnClickListener(this::onQqClick);
        View viewById = bottomSheetDialog.findViewById(R.id.ll_copy);
        viewById.setVisibility(shareToCopy ? View.VISIBLE : View.GONE);
        viewById.setOnClickListener(this::onCopyClick);
        return bottomSheetDialog;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onWechatClick(View view) {
        share(Wechat.NAME);
    }

    private void onWechatMomentsClick(View view) {
        share(WechatMoments.NAME);
    }

    private void onQqClick(View view) {
        share(QQ.NAME);
    }

    private void onCopyClick(View view) {
        Utils.copyToClipboard(getContext(), shareLink);
        ToastUtil.show(getString(R.string.already_copied));
        if (callback != null) {
            // Reports onShare and not onShareSuccess, since the copy has no completion event.
            callback.onShare();
        }
        dismiss();
    }

    private void share(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Empty values are left out of the parameters instead of being sent as blanks.
        if (!StringUtils.isEmpty(shareContent)) {
            sp.setText(shareContent);
        }
        if (!StringUtils.isEmpty(shareTitle)) {
            sp.setTitle(shareTitle);
        }
        if (!StringUtils.isEmpty(shareLink)) {
            // The link serves as both the title URL and the page URL.
            sp.setTitleUrl(shareLink);
        }
        if (!StringUtils.isEmpty(shareLink)) {
            sp.setUrl(shareLink);
        }
        // The image comes from the in-memory bitmap first, then the remote URL, then the launcher
        // icon, so every share carries an image.
        if (shareBitmap != null) {
            sp.setImageData(shareBitmap);
        } else if (!StringUtils.isEmpty(shareImageUrl)) {
            sp.setImageUrl(shareImageUrl);
        } else {
            sp.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // Uses the listener built in onCreateDialog, which is null until that has run.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
        // onShare fires as soon as the request is issued, before any outcome is known.
        if (callback != null) {
            callback.onShare();
        }
    }

    public interface ShareCallback {
        void onShare();

        void onShareSuccess();
    }
}

/*
 * Shows the signed-in user's avatar and nickname from UserSession and routes each row to its
 * editor. Three request codes tie the flows together: 1 for the Matisse picker, whose first path
 * is forwarded to CutImageActivity under code 2, and 3 for NicknameEditActivity. On RESULT_OK from
 * codes 2 and 3 the profile is redrawn from UserSession, which those screens update before
 * finishing. Changing the avatar first requires storage and camera permissions. Logging out
 * confirms in a dialog, calls the logout endpoint, and clears the session whether that call
 * succeeds or fails.
 */
package com.tormeren.login.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.bumptech.glide.Glide;
import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.base.widget.OperateView;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.MatisseImageEngine;
import com.tormeren.login.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

public class ProfileNewActivity extends BaseActivity {

    private OperateView avatarItem;
    private ImageView avatarView;
    private OperateView nicknameItem;
    private OperateView passwordItem;
    private TextView exitButton;

    /**
     * Created in onCreate from this activity; the avatar click uses it.
     */
    private RxPermissions rxPermissions;

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();
        titleView.setText(R.string.profile);

        rxPermissions = new RxPermissions(this);

        avatarItem = findViewById(R.id.ov_avatar);
        avatarView = findViewById(R.id.civ_avatar);
        nicknameItem = findViewById(R.id.ov_nickname);
        passwordItem = findViewById(R.id.ov_change_password);
        exitButton = findViewById(R.id.tv_exit);

        bindClickListeners();
        // Draws the current session account; later redraws happen in onActivityResult.
        showProfile(UserSession.getInstance().getAccount());
    }

    private void requestPermissionsAndPick(View view) {
        // RxPermissions emits one combined result, true only when all three permissions are
        // granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(this::onPermissionResult);
    }

    private void bindClickListeners() {
        avatarItem.setOnClickListener(this::requestPermissionsAndPick);
        nicknameItem.setOnClickListener(this::openNicknameEdit);
        passwordItem.setOnClickListener(ProfileNewActivity::openResetPassword);
        exitButton.setOnClickListener(this::onExitClicked);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            openImagePicker();
        } else {
            ToastUtil.show("请开启权限哦！");
        }
    }

    private void openNicknameEdit(View view) {
        // Request code 3 is matched in onActivityResult to redraw the nickname.
        ActivityUtils.startActivityForResult(this, NicknameEditActivity.newIntent(this), 3);
    }

    private static void openResetPassword(View view) {
        ARouter.getInstance().build("/login/reset_password").navigation();
    }

    private void onExitClicked(View view) {
        showLogoutDialog();
    }

    private void showProfile(FZUserAccount account) {
        // skipMemoryCache makes each redraw bypass Glide's memory cache, so a returning screen
        // does not show an old bitmap held in memory; the default avatar covers both loading and
        // failed loads.
        Glide.with(avatarView)
                .load(account.avatar)
                .placeholder(R.drawable.main_ic_default_avatar)
                .error(R.drawable.main_ic_default_avatar)
                .dontAnimate()
                .skipMemoryCache(true)
                .into(avatarView);
        nicknameItem.setNotice(account.username);
    }

    private void openImagePicker() {
        // Allows one image, optionally taken with the camera and stored through the app's file
        // provider authority (package name plus ".fileprovider"); the result arrives under request
        // code 1.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, AppUtils.getAppPackageName() + ".fileprovider"))
                .maxSelectable(1)
                .originalEnable(true)
                .maxOriginalSize(10)
                .thumbnailScale(0.85f)
                .imageEngine(new MatisseImageEngine())
                .forResult(1);
    }

    private void showLogoutDialog() {
        // A dialog already shown under the "exit" tag blocks a second one, e.g. on a double tap.
        if (FragmentUtils.findFragment(getSupportFragmentManager(), "exit") != null) {
            return;
        }
        new FZDialog.Builder()
                .setTitle(getString(R.string.logout_account))
                .setContent(getString(R.string.logout_notice))
                .setPositiveText(getString(R.string.logout_account))
                .setNegativeText(getString(R.string.cancel))
                .setNegativeListener(DialogFragment::dismiss)
                .setPositiveListener(this::logout)
                .build()
                .show(getSupportFragmentManager(), "exit");
    }

    private void logout(DialogFragment fragment) {
        // The dialog is dismissed before the loading view with the logging-out message appears.
        fragment.dismiss();
        showLoading(getString(R.string.logouting), false);
        ApiClient.getInstance().getRetrofit().create(AccountApi.class)
                .logout()
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(this::onLogoutSuccess, this::onLogoutError);
    }

    /**
     * Success and failure both clear the local account and close the screen, so leaving never
     * depends on the server answering.
     */
    private void onLogoutSuccess(BaseResponse response) {
        UserSession.getInstance().clearAccount();
        finish();
    }

    private void onLogoutError(Throwable throwable) {
        UserSession.getInstance().clearAccount();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 form one chain: picker, then crop. An empty path list stops the chain
        // silently; results other than RESULT_OK are ignored for all codes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> uris = Matisse.obtainPathResult(data);
            if (uris.size() > 0) {
                String imagePath = uris.get(0);
                Intent intent = new Intent(ProfileNewActivity.this, CutImageActivity.class);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The crop screen already saved the new avatar to UserSession, so the session, not the
            // result extra, is the source.
            showProfile(UserSession.getInstance().getAccount());
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            showProfile(UserSession.getInstance().getAccount());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled, but true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        return true;
    }

    /**
     * Needs no extras; the screen reads everything from UserSession.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileNewActivity.class));
    }
}

package com.tormeren.qiji.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTask;
import com.blankj.utilcode.util.g;
import com.blankj.utilcode.util.t;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.UserSession;
import com.tormeren.analytics.EventTracker;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.api.UpdateApi;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.ApiException;
import com.tormeren.base.net.ApiObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.base.widget.OperateView;
import com.tormeren.data.bean.AuthBean;
import com.tormeren.data.bean.UpdateInfoBean;
import com.tormeren.data.event.BadgeEvent;
import com.tormeren.data.event.DownloadTaskEvent;
import com.tormeren.data.event.FZAccountLoginChangeEvent;
import com.tormeren.login.ui.user.ProfileNewActivity;
import com.tormeren.qiji.R;
import com.tormeren.qiji.ui.UpdateDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * 账户信息
 *
 */
public class MainAccountFragment extends FZFragment {

    private LinearLayout loginRegisterLayout;
    private TextView loginText;
    private TextView registerText;
    private CircleImageView avatarView;
    private TextView usernameText;
    private OperateView myMessageView;

    private OperateView checkUpgradeView;

    private UpdateInfoBean updateInfo;

    private DecimalFormat decimalFormat;

    private boolean forceUpdate;

    private UpdateDialog updateDialog;

    public static MainAccountFragment newInstance() {
        return new MainAccountFragment();
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        avatarView = findView(R.id.civ_avatar);
        loginRegisterLayout = findView(R.id.ll_login_register);
        loginText = findView(R.id.tv_login);
        registerText = findView(R.id.tv_register);
        usernameText = findView(R.id.tv_username);

        g.a(loginText, this::onLoginClick);
        g.a(registerText, this::onRegisterClick);
        g.a(avatarView, this::onAvatarClick);
        myMessageView = findView(R.id.ov_my_message);
        g.a(myMessageView, this::onMyMessageClick);

        OperateView myZanView = findView(R.id.ov_my_zan);
        g.a(myZanView, this::onZanClick);

        OperateView mySharedConfigView = findView(R.id.ov_my_shared_config);
        g.a(mySharedConfigView, this::onSharedConfigClick);

        OperateView myPublishedArticleView = findView(R.id.ov_my_published_article);
        g.a(myPublishedArticleView, this::onPublishedArticleClick);

        View configSyncView = findView(R.id.ov_config_sync);
        g.a(configSyncView, this::onConfigSyncClick);

        View settingView = findView(R.id.ov_setting);
        g.a(settingView, MainAccountFragment::onSettingClick);

        View contactUsView = findView(R.id.ov_contact_us);
        g.a(contactUsView, MainAccountFragment::onContactUsClick);


        View aboutPhoneView = findView(R.id.ov_about_phone);
        g.a(aboutPhoneView, MainAccountFragment::onAboutPhoneClick);

        checkUpgradeView = findView(R.id.ov_check_upgrade);
        checkUpgradeView.setNotice(String.format(b(R.string.current_version_), com.blankj.utilcode.util.d.e()));
        g.a(checkUpgradeView, this::onCheckUpgradeClick);

        refreshAccountInfo();

        cleanCache();

        //检查最新版本信息
        checkUpgrade(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main_account;
    }

    private void onLoginClick(View view) {
        MainNavigator.toLogin(r());
    }

    private void onRegisterClick(View view) {
        MainNavigator.toRegister(r());
    }

    private void onAvatarClick(View view) {
        if (UserSession.getInstance().isLoggedIn()) {
            //登录账号后,点击头像进入个人信息界面
            ProfileNewActivity.start(r());
        } else {
            MainNavigator.toLogin(r());
        }
    }

    private void onMyMessageClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(r());
        } else {
            ARouter.a().a("/community/my_message").navigation();
        }
    }

    private void onZanClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(r());
        } else {
            ARouter.a().a("/community/zan_message").navigation();
        }
    }

    private void onSharedConfigClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(r());
        } else {
            ARouter.a().a("/community/my_shared_config").navigation();
        }
    }

    private void onPublishedArticleClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(r());
        } else {
            //我的文章的权限
            checkPublishPermission();
        }
    }

    private void onConfigSyncClick(View view) {
        MainNavigator.toConfigSync(r());
    }

    private static void onSettingClick(View view) {
        ARouter.a().a("/device/setting").navigation();
    }

    private static void onContactUsClick(View view) {
        MainNavigator.contactUs();
    }

    private static void onAboutPhoneClick(View view) {
        ARouter.a().a("/account/about_phone").navigation();
    }

    private void onCheckUpgradeClick(View view) {
        checkUpgrade(true);
    }

    private void checkPublishPermission() {
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .checkPermission("v1.archives", "addArticle")
                .a(NetSchedulers.extractData())
                .a(NetSchedulers.handleError())
                .a(a())
                .a(RxUtils.applyIo2MainSchedulers())
                .c(this::showCheckingPermission)
                .a(this::handlePublishPermission, this::handlePublishError);
    }

    private void showCheckingPermission(io.reactivex.disposables.b disposable) {
        showLoading(b(R.string.checking_permission), false);
    }

    private void handlePublishPermission(AuthBean authBean) {
        if (authBean.is_allow) {
            ARouter.a().a("/community/my_publish_article").navigation();
        } else {
            //无权限
            showNoPublishPermissionDialog();
        }
        hideLoading();
    }

    private void handlePublishError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).getCode() == 1) {
                //无权限
                showNoPublishPermissionDialog();
            } else {
                ToastUtil.show(throwable.getMessage());
            }
        } else {
            ToastUtil.show(b(R.string.net_error_notice));
        }
        hideLoading();
    }

    private void showNoPublishPermissionDialog() {
        FZDialog fzDialog = new FZDialog.Builder()
                .setTitle(b(R.string.community_has_not_publish_article_permission_title))
                .setContent(b(R.string.community_has_not_publish_article_permission_content))
                .setNegativeText(b(R.string.cancel))
                .setNegativeListener(dialog -> {
                    dialog.d();
                })
                .setPositiveText(b(R.string.community_has_not_publish_article_permission_request))
                .setPositiveListener(MainAccountFragment::openPublishArticleWeb)
                .build();
        ActivityFragmentUtils.showDialogFragment(y(), fzDialog);
    }

    private static void openPublishArticleWeb(DialogFragment dialog) {
        ARouter.a().a("/web/main")
                .withString("web_url", "http://bbs.forum.example/detail/6572&hideTop=1")
                .navigation();
        dialog.d();
    }

    /**
     * 数据统计
     */
    @Override
    public void M() {
        super.M();
        EventTracker.getInstance().trackPage(r(), "账号首页");
    }

    @Override
    protected void initStatusBar() {
        if (t() != null)
            getUiHandler()
            .post(this::applyStatusBarStyle);
    }


    private void applyStatusBarStyle() {
        qiu.niorgai.a.c(t());
        qiu.niorgai.a.a(t(), true);
    }

    private void refreshAccountInfo() {
        RequestOptions imgOptions = new RequestOptions().a(R.drawable.main_ic_default_avatar);
        if (UserSession.getInstance().isLoggedIn()) {
            loginRegisterLayout.setVisibility(View.GONE);
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText(UserSession.getInstance().getUser().username);
            Glide.a(this)
                    .b(imgOptions)
                    .a(UserSession.getInstance().getUser().avatar)
                    .a(avatarView);
        } else {
            loginRegisterLayout.setVisibility(View.VISIBLE);
            usernameText.setVisibility(View.GONE);
            Glide.a(this)
                    .b(imgOptions)
                    .a("")
                    .a(avatarView);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BadgeEvent badgeEvent) {
        myMessageView.setMessageNotice(badgeEvent.getUnreadMessageBean().getTotal());
        AppLog.log(badgeEvent);

        HermesEventBus.a().b(BadgeEvent.class);
    }


    private void checkUpgrade(boolean forceCheck) {
        ApiClient.getInstance().getRetrofit().create(UpdateApi.class)
                .getUpdateInfo("6")
                .a(NetSchedulers.checkResponse())
                .a(NetSchedulers.handleError())
                .a(RxUtils.applyIo2MainSchedulers())
                .a(a())
                .a(new ApiObserver<BaseResponse<UpdateInfoBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<UpdateInfoBean> response) {
                        if (response.data != null) {
                            updateInfo = response.data;
                            showUpdateDialog(updateInfo, forceCheck);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onLoading(boolean flag) {
                        if (forceCheck) {
                            if (flag) {
                                showLoading(MainAccountFragment.this.b(R.string.check_updating), true);
                            } else {
                                hideLoading();
                            }
                        }
                    }
                });
    }

    private void showUpdateDialog(UpdateInfoBean updateInfoBean, boolean forceCheck) {
        if (!updateInfoBean.needUpdate()) {
            if (forceCheck) {
                ToastUtil.show(b(R.string.latest_version_notice));
            }
            return;
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        checkUpgradeView.showDot(true);
        checkUpgradeView.setNotice(String.format(b(R.string.latest_version_), updateInfoBean.versionName));

        if (updateInfoBean.noNotice() && !forceCheck) {
            return;
        }

        forceUpdate = updateInfoBean.needForceUpdate();

        if (forceUpdate) {
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfoBean.upgrade_point)
                    .setCancelable(false)
                    .setForce(true)
                    .setForceUpdateListener(this::onForceUpdateConfirm)
                    .build(com.blankj.utilcode.util.a.b());
            updateDialog.show();
        } else {
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfoBean.upgrade_point)
                    .setForce(false)
                    .setCancelable(true)
                    .setCancelListener(Dialog::dismiss)
                    .setConfirmListener(this::onUpdateLaterClick)
                    .build(com.blankj.utilcode.util.a.b());
            updateDialog.show();
        }
    }

    private void onForceUpdateConfirm(androidx.appcompat.app.h dialog) {
        dialog.dismiss();
        if (MainNavigator.openMarket(r())) {
            return;
        }
        downloadOrInstallApk();
    }

    private void onUpdateLaterClick(androidx.appcompat.app.h dialog) {
        dialog.dismiss();
        checkDataNetworkAndDownload();
    }

    private void checkDataNetworkAndDownload() {
        if (t.b()) {
            new FZDialog.Builder()
                    .setTitle(b(R.string.net_status_notice))
                    .setContent(b(R.string.data_net_notice))
                    .setPositiveText(b(R.string.use_data_download))
                    .setPositiveListener(this::onDataNetConfirm)
                    .setNegativeText(b(R.string.cancel))
                    .setNegativeListener(dialog -> {
                        dialog.d();
                    })
                    .build()
                    .a(V.m(), "exit");
        } else {
            downloadOrInstallApk();
        }
    }

    private void onDataNetConfirm(DialogFragment dialog) {
        dialog.d();

        downloadOrInstallApk();
    }

    private void downloadOrInstallApk() {
        if (updateInfo != null) {
            decimalFormat = new DecimalFormat("#.0");

            File downloadDir = AndroidFileUtils.getCacheDir(getSafeContext());

            DownloadEntity entity = Aria.download(this).getDownloadEntity(updateInfo.apk_url);
            boolean isDownloaded = false;
            if (entity != null) {
                isDownloaded = entity.isComplete() && entity.getFileSize() > 0;
            }
            if (isDownloaded && Aria.download(this).getDownloadEntity(updateInfo.apk_url).isComplete()) {
                String path = Aria.download(this).getDownloadEntity(updateInfo.apk_url).getFilePath();
                hideLoading();
                try {
                    com.blankj.utilcode.util.d.a(path);
                } catch (NullPointerException ignored) {

                }
            } else {
                showLoading(b(R.string.downloading), false);
                String apkName = new File(updateInfo.versionName + ".apk").getName();
                Aria.download(this)
                        .load(updateInfo.apk_url)
                        .setFilePath(downloadDir + File.separator + apkName)
                        .start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent accountLoginChangeEvent) {
        refreshAccountInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadTaskEvent downloadTaskEvent) {
        if (updateInfo == null) return;

        if (!TextUtils.equals(downloadTaskEvent.mDownloadTask.getDownloadUrl(), updateInfo.apk_url)) {
            return;
        }
        DownloadTask task = downloadTaskEvent.mDownloadTask;
        switch (downloadTaskEvent.mStatus) {
            case 8: // 下载完成
                onDownloadComplete(task);
                break;
            case 5:
                hideLoading();
                break;
            case 7: // 下载失败
                onDownloadFailed();
                break;
            case 6:
                hideLoading();
                break;
            case 9: // 下载中
                showDownloadProgress(task);
                break;
        }
    }

    private void showDownloadProgress(DownloadTask task) {
        float percent = task.getPercent();
        String percentStr = String.valueOf(percent);

        if (decimalFormat != null) {
            percentStr = decimalFormat.format(percent);
        }
        showLoading(String.format(b(R.string.download_), percentStr), false);
    }

    private void onDownloadFailed() {
        hideLoading();
        ToastUtil.showError(b(R.string.update_error_notice));
        if (updateInfo != null && updateInfo.needForceUpdate()) {
            checkUpgrade(true);
        }
    }

    private void onDownloadComplete(DownloadTask task) {
        hideLoading();
        try {
            com.blankj.utilcode.util.d.a(task.getDownloadPath());
        } catch (Exception e) {
        }

    }


}

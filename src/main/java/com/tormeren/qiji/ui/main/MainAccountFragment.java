/*
 * Drives the account tab: it shows login state, routes menu taps, checks publishing rights and
 * handles app updates. Most community entries require a session; without one they go to login. An
 * update check runs silently when the view is created and visibly on tap. A check that returns
 * data stores it in updateInfo, which the dialog, the APK download and the download-event filter
 * all read. Downloads run through Aria. Their progress and results come back as DownloadTaskEvent
 * on the event bus, and the fragment answers by installing, retrying or updating its loading text.
 */
package com.tormeren.qiji.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.NetworkUtils;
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

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import qiu.niorgai.StatusBarCompat;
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

    /**
     * Last update info a check returned with data. It stays null until then, and both the download
     * path and the download-event handler do nothing while it is null.
     */
    private UpdateInfoBean updateInfo;

    /**
     * Created only when a download starts. Until then, progress text falls back to String.valueOf.
     */
    private DecimalFormat decimalFormat;

    private boolean forceUpdate;

    /**
     * Dialog from the most recent update prompt. It is kept so that a newer prompt can dismiss it
     * first.
     */
    private UpdateDialog updateDialog;

    public static MainAccountFragment newInstance() {
        return new MainAccountFragment();
    }


    /**
     * Binds views and attaches debounced click handlers, so quick repeat taps do not open screens
     * twice. It then fills in the account header, deletes an APK left over for the current version
     * and starts a silent update check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = findView(R.id.civ_avatar);
        loginRegisterLayout = findView(R.id.ll_login_register);
        loginText = findView(R.id.tv_login);
        registerText = findView(R.id.tv_register);
        usernameText = findView(R.id.tv_username);

        ClickUtils.applySingleDebouncing(loginText, this::onLoginClick);
        ClickUtils.applySingleDebouncing(registerText, this::onRegisterClick);
        ClickUtils.applySingleDebouncing(avatarView, this::onAvatarClick);
        myMessageView = findView(R.id.ov_my_message);
        ClickUtils.applySingleDebouncing(myMessageView, this::onMyMessageClick);

        OperateView myZanView = findView(R.id.ov_my_zan);
        ClickUtils.applySingleDebouncing(myZanView, this::onZanClick);

        OperateView mySharedConfigView = findView(R.id.ov_my_shared_config);
        ClickUtils.applySingleDebouncing(mySharedConfigView, this::onSharedConfigClick);

        OperateView myPublishedArticleView = findView(R.id.ov_my_published_article);
        ClickUtils.applySingleDebouncing(myPublishedArticleView, this::onPublishedArticleClick);

        View configSyncView = findView(R.id.ov_config_sync);
        ClickUtils.applySingleDebouncing(configSyncView, this::onConfigSyncClick);

        View settingView = findView(R.id.ov_setting);
        // Handlers that need no fragment state are static method references.
        ClickUtils.applySingleDebouncing(settingView, MainAccountFragment::onSettingClick);

        View contactUsView = findView(R.id.ov_contact_us);
        ClickUtils.applySingleDebouncing(contactUsView, MainAccountFragment::onContactUsClick);


        View aboutPhoneView = findView(R.id.ov_about_phone);
        ClickUtils.applySingleDebouncing(aboutPhoneView, MainAccountFragment::onAboutPhoneClick);

        checkUpgradeView = findView(R.id.ov_check_upgrade);
        // Shows the installed version at first. showUpdateDialog overwrites this with the latest
        // version once an update is found.
        checkUpgradeView.setNotice(String.format(getString(R.string.current_version_), AppUtils.getAppVersionName()));
        ClickUtils.applySingleDebouncing(checkUpgradeView, this::onCheckUpgradeClick);

        refreshAccountInfo();

        cleanCache();

        //检查最新版本信息
        checkUpgrade(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_main_account;
    }

    /** The package of the version now installed is no longer needed. */
    private void cleanCache() {
        // Uses the same versionName.apk naming as the download path. Once that version is
        // installed, its downloaded package is removed. A missing file just makes delete return
        // false, which is ignored.
        new File(AndroidFileUtils.getCacheDir(getHostContext()), AppUtils.getAppVersionName() + ".apk").delete();
    }

    private void onLoginClick(View view) {
        MainNavigator.toLogin(getContext());
    }

    private void onRegisterClick(View view) {
        MainNavigator.toRegister(getContext());
    }

    /**
     * A logged-in user opens the profile screen, and anyone else is sent to login.
     */
    private void onAvatarClick(View view) {
        if (UserSession.getInstance().isLoggedIn()) {
            //登录账号后,点击头像进入个人信息界面
            ProfileNewActivity.start(getContext());
        } else {
            MainNavigator.toLogin(getContext());
        }
    }

    private void onMyMessageClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(getContext());
        } else {
            ARouter.getInstance().build("/community/my_message").navigation();
        }
    }

    private void onZanClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(getContext());
        } else {
            ARouter.getInstance().build("/community/zan_message").navigation();
        }
    }

    private void onSharedConfigClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(getContext());
        } else {
            ARouter.getInstance().build("/community/my_shared_config").navigation();
        }
    }

    /**
     * After the login gate, access to the article screen depends on a server permission check, not
     * on the session alone.
     */
    private void onPublishedArticleClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            MainNavigator.toLogin(getContext());
        } else {
            //我的文章的权限
            checkPublishPermission();
        }
    }

    private void onConfigSyncClick(View view) {
        MainNavigator.toConfigSync(getContext());
    }

    private static void onSettingClick(View view) {
        ARouter.getInstance().build("/device/setting").navigation();
    }

    private static void onContactUsClick(View view) {
        MainNavigator.contactUs();
    }

    private static void onAboutPhoneClick(View view) {
        ARouter.getInstance().build("/account/about_phone").navigation();
    }

    private void onCheckUpgradeClick(View view) {
        checkUpgrade(true);
    }

    /**
     * Asks the server whether this account may publish articles. bindToLifecycle ties the request
     * to the fragment's lifecycle. The loading text appears on subscribe, and both the success and
     * error handlers hide it again.
     */
    private void checkPublishPermission() {
        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .checkPermission("v1.archives", "addArticle")
                .compose(NetSchedulers.extractData())
                .compose(NetSchedulers.commonTransformer())
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .doOnSubscribe(this::showCheckingPermission)
                .subscribe(this::handlePublishPermission, this::handlePublishError);
    }

    private void showCheckingPermission(Disposable disposable) {
        showLoading(getString(R.string.checking_permission), false);
    }

    /**
     * The article list opens only when is_allow is true. Otherwise the user sees the dialog
     * offering to request permission.
     */
    private void handlePublishPermission(AuthBean authBean) {
        if (authBean.is_allow) {
            ARouter.getInstance().build("/community/my_publish_article").navigation();
        } else {
            //无权限
            showNoPublishPermissionDialog();
        }
        hideLoading();
    }

    /**
     * An ApiException with code 1 is treated like a denied permission. Other API errors show the
     * server's message, and any other throwable, such as a network failure, shows a generic error.
     */
    private void handlePublishError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).getCode() == 1) {
                //无权限
                showNoPublishPermissionDialog();
            } else {
                ToastUtil.show(throwable.getMessage());
            }
        } else {
            ToastUtil.show(getString(R.string.net_error_notice));
        }
        hideLoading();
    }

    private void showNoPublishPermissionDialog() {
        FZDialog fzDialog = new FZDialog.Builder()
                .setTitle(getString(R.string.community_has_not_publish_article_permission_title))
                .setContent(getString(R.string.community_has_not_publish_article_permission_content))
                .setNegativeText(getString(R.string.cancel))
                .setNegativeListener(dialog -> {
                    dialog.dismiss();
                })
                .setPositiveText(getString(R.string.community_has_not_publish_article_permission_request))
                .setPositiveListener(MainAccountFragment::openPublishArticleWeb)
                .build();
        ActivityFragmentUtils.showDialogFragment(getParentFragmentManager(), fzDialog);
    }

    private static void openPublishArticleWeb(DialogFragment dialog) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://bbs.forum.example/detail/6572&hideTop=1")
                .navigation();
        dialog.dismiss();
    }

    /**
     * 数据统计
     */
    @Override
    public void onResume() {
        super.onResume();
        EventTracker.getInstance().trackPage(getContext(), "账号首页");
    }

    @Override
    protected void initStatusBar() {
        // Skipped when the fragment is detached. Otherwise the style is posted, so it runs after
        // the main-thread work already queued.
        if (getActivity() != null)
            getHandler()
            .post(this::applyStatusBarStyle);
    }


    private void applyStatusBarStyle() {
        StatusBarCompat.cancelLightStatusBar(getActivity());
        StatusBarCompat.translucentStatusBar(getActivity(), true);
    }

    /**
     * Called on view creation and after every login change. It toggles between the username and
     * the login/register links. The placeholder avatar goes into the default options of both
     * requests.
     */
    private void refreshAccountInfo() {
        RequestOptions imgOptions = new RequestOptions().placeholder(R.drawable.main_ic_default_avatar);
        if (UserSession.getInstance().isLoggedIn()) {
            loginRegisterLayout.setVisibility(View.GONE);
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText(UserSession.getInstance().getAccount().username);
            Glide.with(this)
                    .applyDefaultRequestOptions(imgOptions)
                    .load(UserSession.getInstance().getAccount().avatar)
                    .into(avatarView);
        } else {
            loginRegisterLayout.setVisibility(View.VISIBLE);
            usernameText.setVisibility(View.GONE);
            Glide.with(this)
                    .applyDefaultRequestOptions(imgOptions)
                    .load("")
                    .into(avatarView);
        }
    }


    /**
     * Being sticky, this also receives a badge posted before the fragment registered. Removing it
     * afterwards stops the same count from being delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BadgeEvent badgeEvent) {
        myMessageView.setMessageNotice(badgeEvent.getUnreadMessageBean().getTotal());
        AppLog.log(badgeEvent);

        HermesEventBus.getDefault().removeStickyEvent(BadgeEvent.class);
    }


    /**
     * forceCheck marks a user-started check. Only such a check shows a spinner, toasts when
     * already up to date, and shows the prompt even when the server asks for no notice.
     */
    private void checkUpgrade(boolean forceCheck) {
        ApiClient.getInstance().getRetrofit().create(UpdateApi.class)
                .getUpdateInfo("6")
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse<UpdateInfoBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<UpdateInfoBean> response) {
                        // A response without data leaves any earlier updateInfo in place.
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
                                showLoading(getString(R.string.check_updating), true);
                            } else {
                                hideLoading();
                            }
                        }
                    }
                });
    }

    /**
     * Checks run in order: no update means return, with a toast only for user checks. Next, any
     * open prompt is closed so that two never stack. The menu entry is then marked with a dot and
     * the new version. Only after that can noNotice stop a silent check, so the entry still shows
     * the update even when no dialog appears.
     */
    private void showUpdateDialog(UpdateInfoBean updateInfoBean, boolean forceCheck) {
        if (!updateInfoBean.needUpdate()) {
            if (forceCheck) {
                ToastUtil.show(getString(R.string.latest_version_notice));
            }
            return;
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        checkUpgradeView.showDot(true);
        checkUpgradeView.setNotice(String.format(getString(R.string.latest_version_), updateInfoBean.versionName));

        if (updateInfoBean.noNotice() && !forceCheck) {
            return;
        }

        forceUpdate = updateInfoBean.needForceUpdate();

        if (forceUpdate) {
            // A forced update cannot be cancelled, and its only action goes to
            // onForceUpdateConfirm.
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfoBean.upgrade_point)
                    .setCancelable(false)
                    .setForce(true)
                    .setForceUpdateListener(this::onForceUpdateConfirm)
                    .build(ActivityUtils.getTopActivity());
            updateDialog.show();
        } else {
            // An optional update can be cancelled. Confirming runs onUpdateLaterClick, which
            // starts the download after the mobile-data check.
            updateDialog = new UpdateDialog.Builder()
                    .setContent(updateInfoBean.upgrade_point)
                    .setForce(false)
                    .setCancelable(true)
                    .setCancelListener(Dialog::dismiss)
                    .setConfirmListener(this::onUpdateLaterClick)
                    .build(ActivityUtils.getTopActivity());
            updateDialog.show();
        }
    }

    /**
     * Tries an app market first. The APK is downloaded only when openMarket returns false.
     */
    private void onForceUpdateConfirm(AppCompatDialog dialog) {
        dialog.dismiss();
        if (MainNavigator.openMarket(getContext())) {
            return;
        }
        downloadOrInstallApk();
    }

    private void onUpdateLaterClick(AppCompatDialog dialog) {
        dialog.dismiss();
        checkDataNetworkAndDownload();
    }

    /**
     * On mobile data the user must confirm before the download starts. On any other connection it
     * starts right away.
     */
    private void checkDataNetworkAndDownload() {
        if (NetworkUtils.isMobileData()) {
            new FZDialog.Builder()
                    .setTitle(getString(R.string.net_status_notice))
                    .setContent(getString(R.string.data_net_notice))
                    .setPositiveText(getString(R.string.use_data_download))
                    .setPositiveListener(this::onDataNetConfirm)
                    .setNegativeText(getString(R.string.cancel))
                    .setNegativeListener(dialog -> {
                        dialog.dismiss();
                    })
                    .build()
                    .show(activity.getSupportFragmentManager(), "exit");
        } else {
            downloadOrInstallApk();
        }
    }

    private void onDataNetConfirm(DialogFragment dialog) {
        dialog.dismiss();

        downloadOrInstallApk();
    }

    /**
     * Aria is asked for an earlier download of the same URL. If that download is complete with a
     * non-zero size, its file is installed at once. Otherwise a new download starts and the
     * spinner shows until download events replace it. An installer NullPointerException goes to
     * the failure path.
     */
    private void downloadOrInstallApk() {
        if (updateInfo != null) {
            // "#.0" keeps one decimal and drops a zero integer part: 45.678 becomes "45.7" and 0.5
            // becomes ".5".
            decimalFormat = new DecimalFormat("#.0");

            File downloadDir = AndroidFileUtils.getCacheDir(getHostContext());

            DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(updateInfo.apk_url);
            boolean isDownloaded = false;
            if (entity != null) {
                isDownloaded = entity.isComplete() && entity.getFileSize() > 0;
            }
            if (isDownloaded && Aria.download(this).getFirstDownloadEntity(updateInfo.apk_url).isComplete()) {
                String path = Aria.download(this).getFirstDownloadEntity(updateInfo.apk_url).getFilePath();
                hideLoading();
                try {
                    AppUtils.installApp(path);
                } catch (NullPointerException e) {
                    onDownloadFailed();
                }
            } else {
                showLoading(getString(R.string.downloading), false);
                // getName keeps only the last path segment, so a versionName of "a/2.0" still
                // saves as "2.0.apk" inside the cache directory.
                String apkName = new File(updateInfo.versionName + ".apk").getName();
                Aria.download(this)
                        .load(updateInfo.apk_url)
                        .setFilePath(downloadDir + File.separator + apkName)
                        .create();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FZAccountLoginChangeEvent accountLoginChangeEvent) {
        refreshAccountInfo();
    }

    /**
     * Events for other downloads are ignored by comparing URLs with the current update. Per the
     * labels, 8 is complete, 7 is failed and 9 is in progress. Statuses 5 and 6 only hide the
     * loading text.
     */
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

    /**
     * For example, a percent of 37.25 shows as "37.3" once the format exists. Before that it shows
     * as "37.25".
     */
    private void showDownloadProgress(DownloadTask task) {
        float percent = task.getPercent();
        String percentStr = String.valueOf(percent);

        if (decimalFormat != null) {
            percentStr = decimalFormat.format(percent);
        }
        showLoading(String.format(getString(R.string.download_), percentStr), false);
    }

    /**
     * A forced update cannot be skipped, so a failure re-runs a user check. With forceCheck true,
     * that check brings the non-cancellable prompt back even when noNotice is set.
     */
    private void onDownloadFailed() {
        hideLoading();
        ToastUtil.showError(getString(R.string.update_error_notice));
        if (updateInfo != null && updateInfo.needForceUpdate()) {
            checkUpgrade(true);
        }
    }

    /**
     * Any exception from the installer, not just a null pointer, goes to the failure path. For a
     * forced update that re-opens the prompt.
     */
    private void onDownloadComplete(DownloadTask task) {
        hideLoading();
        try {
            AppUtils.installApp(task.getFilePath());
        } catch (Exception e) {
            onDownloadFailed();
        }

    }


}

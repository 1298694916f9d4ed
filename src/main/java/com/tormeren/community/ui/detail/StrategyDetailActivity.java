/*
 * Shows one game strategy section, taken from a parcelable in the launch intent or fetched by id,
 * then logs the view and hosts a detail fragment in the container. A floating action menu offers
 * two actions, publishing an article (action 1) and sharing a key config (action 3). Each action
 * needs a login, a matching nav entry type in the section and a server auth check before it opens
 * its screen for a result. Results come back through onActivityResult, which either chains on to
 * the share-config screen or switches the fragment's page. Most later steps read the shared
 * gameCat field.
 */
package com.tormeren.community.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.tormeren.UserSession;
import com.tormeren.analytics.AnalyticsTracker;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.ApiException;
import com.tormeren.base.net.ApiObserver;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.community.R;
import com.tormeren.data.bean.AuthBean;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.analytics.EventTracker;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.disposables.Disposable;

import qiu.niorgai.StatusBarCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏攻略详情
 */
@Route(path = "/community/category")
public class StrategyDetailActivity extends BaseActivity {

    /**
     * Kept so dispatchAction can close the menu before it acts.
     */
    private FloatingActionMenu fabMenu;
    /**
     * Held so the publish result can switch its page; null until showDetailFragment runs.
     */
    private CommunityGameDetailFragment detailFragment;

    /**
     * The section being shown, set from the intent, a placeholder or the network response; the
     * permission, auth and result paths all read it.
     */
    private CommunityGameCat gameCat;
    /**
     * Passed on as the "source" analytics parameter; null when the extra is absent.
     */
    private String articleSource;
    /**
     * Copied from gameCat.title in showDetailFragment and sent as the game name to the config-sync
     * screen.
     */
    private String gameTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.community_activity_strategy_detail;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Makes the status bar translucent on top of the base class's status bar setup.
        StatusBarCompat.translucentStatusBar(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu and its listeners are wired before the intent is read.
        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            articleSource = intent.getStringExtra("comment_article_source");
            gameCat = intent.getParcelableExtra("game_cat");
            // Without a parcelable, the id extra is used with 0 as its default; for example, id 42
            // builds a placeholder holding only id 42, while 0 finishes the activity.
            if (gameCat == null) {
                int gameCatId = intent.getIntExtra("key_strategy_id", 0);
                if (gameCatId == 0) {
                    finish();
                } else {
                    gameCat = new CommunityGameCat();
                    gameCat.id = gameCatId;
                }


                // The placeholder keeps gameCat non-null while the request runs; its title and nav
                // are filled only when the response replaces it.
                loadGameCat(gameCatId);
            } else {
                // Parcelable path: the view is logged and the fragment shown at once, with no
                // network call.
                EventTracker.getInstance().track(this, "社区_版块_" + gameCat.title);
                showDetailFragment();
            }
        }
    }

    private void loadGameCat(int gameCatId) {
        // The NetSchedulers transformers unwrap the response and map errors, work runs on IO with
        // delivery on the main thread, and bindToLifecycle ties the call to this activity.
        ApiClient.getInstance().getRetrofit()
                .create(FavoriteArticleApi.class)
                .getGameCat(gameCatId)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse<CommunityGameCat>>() {

                    @Override
                    public void onSuccess(BaseResponse<CommunityGameCat> response) {
                        // Replaces the placeholder with the full object, so title and nav exist
                        // for tracking and the permission checks.
                        gameCat = response.data;

                        EventTracker.getInstance().track(StrategyDetailActivity.this, "社区_版块_" + gameCat.title);

                        showDetailFragment();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        // Network errors and other API errors get different toasts; in both cases
                        // no fragment is shown.
                        if (code == BaseObserver.NETWORK_ERROR) {
                            ToastUtil.show(getString(R.string.net_error_notice));
                        } else {
                            ToastUtil.show(getString(R.string.api_error_notice));
                        }
                    }

                    @Override
                    public void onLoading(boolean show) {
                        super.onLoading(show);
                        // Mirrors the observer's loading state onto the activity's loading
                        // indicator.
                        if (show) {
                            showLoading(getString(R.string.loading), true);
                        } else {
                            hideLoading();
                        }
                    }
                });

    }

    private void showDetailFragment() {
        // Cached here for handleAuthResult, which sends it to the config-sync screen.
        gameTitle = gameCat.title;

        Map<String, String> params = new HashMap<>();
        params.put("title", gameTitle);
        params.put("source", articleSource);
        AnalyticsTracker.getInstance().track(this, "Module_Community_Strategy", params);

        // A fragment already in the manager under its class-name tag is reused instead of creating
        // a second one; a new one gets gameCat.
        String tag = CommunityGameDetailFragment.class.getSimpleName();
        detailFragment = (CommunityGameDetailFragment) findFragmentByTag(tag);
        if (detailFragment == null) {
            detailFragment = CommunityGameDetailFragment.newInstance(gameCat);
        }
        FragmentUtils.replace(getSupportFragmentManager(), detailFragment, R.id.fl_container);
    }

    private void initViews() {
        fabMenu = findViewById(R.id.fam_action);
        FloatingActionButton fabAction = findViewById(R.id.fab_action_article);
        FloatingActionButton fabConfig = findViewById(R.id.fab_action_config);

        // Tapping outside closes the menu, and the toggle listener shows or hides both buttons
        // with animation in step with the menu.
        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setOnMenuToggleListener(opened -> toggleFabs(fabAction, fabConfig, opened));
        fabAction.setOnClickListener(this::onArticleClick);
        fabConfig.setOnClickListener(this::onConfigClick);
    }

    private static void toggleFabs(FloatingActionButton fabAction, FloatingActionButton fabConfig, boolean opened) {
        if (opened) {
            fabAction.show(true);
            fabConfig.show(true);
        } else {
            fabAction.hide(true);
            fabConfig.hide(true);
        }
    }

    private void onArticleClick(View v) {
        dispatchAction(1);
    }

    private void onConfigClick(View v) {
        dispatchAction(3);
    }

    /**
     * Action 1 publishes an article, and action 3 shares a key config. A logged-out user is sent
     * to login and nothing else happens. Otherwise nav is scanned for the first entry of the
     * matching type, 1 for action 1 and 2 for action 3; for example, nav types [2, 1] with action
     * 1 match the second entry. With no match the "not open" toast shows; with one, requestAuth
     * runs with the action's subject.
     */
    private void dispatchAction(int action) {
        // Closed without animation before any toast or navigation.
        fabMenu.close(false);
        if (UserSession.getInstance().isLoggedIn()) {
            boolean hasPermission = false;
            // A null or empty nav leaves hasPermission false.
            if (ObjectUtils.isNotEmpty(gameCat.nav)) {
                //是否攻略中都有此权限
                for (CommunityGameCat.NavBean navBean : gameCat.nav) {
                    boolean dispatchPermission;
                    if (action == 1) {
                        dispatchPermission = navBean.type == 1;
                    } else if (action == 3) {
                        //按键配置
                        dispatchPermission = navBean.type == 2;
                    } else {
                        dispatchPermission = false;
                    }
                    if (dispatchPermission) {
                        hasPermission = true;
                        break;
                    }
                }
            }
            if (action == 1) {
                //发布文章
                if (hasPermission) {
                    requestAuth("add_article", action);
                } else {
                    ToastUtil.show(getString(R.string.community_discuss_is_not_open));
                }
            } else if (action == 3) {
                //分享按键配置
                if (hasPermission) {
                    requestAuth("add_config", action);
                } else {
                    ToastUtil.show(getString(R.string.community_discuss_is_not_open));
                }
            }
        } else {
            // The tapped action is not repeated after login.
            ARouter.getInstance().build("/login/login").navigation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // 4096 comes back from the config-sync screen. The chosen config, game name and pad
            // type (default 0) are forwarded with this section's id to the share screen under
            // request code 4097, which this method does not handle.
            if (requestCode == 4096) {
                //分享配置
                if (data == null) {
                    return;
                }

                String deviceConfigId = data.getStringExtra("community_send_config_id");
                String deviceConfigName = data.getStringExtra("community_send_config_name");
                String gameName = data.getStringExtra("community_send_game_name");
                int gameDevice = data.getIntExtra("community_send_game_pad_type", 0);
                ARouter.getInstance().build("/community/share_config")
                        .withString("community_send_config_id", deviceConfigId)
                        .withInt("community_send_strategy_id", gameCat.id)
                        .withInt("community_send_game_pad_type", gameDevice)
                        .withString("community_send_game_name", gameName)
                        .withString("community_send_config_name", deviceConfigName)
                        .navigation(this, 4097);
            } else if (requestCode == 4098) {
                //成功以后
                if (detailFragment == null) {
                    return;
                }
                //选中第一个 type 为 1 的导航页
                int navType = 1;
                // Finds the first nav entry of type 1; for example, types [2, 1, 1] give index 1.
                // If there is none, the page stays as it is.
                int navIndex = -1;
                for (int i = 0; i < gameCat.nav.size(); i++) {
                    if (gameCat.nav.get(i).type == navType) {
                        navIndex = i;
                        break;
                    }
                }
                if (navIndex >= 0) {
                    detailFragment.selectPage(navIndex);
                }
            }
        }
    }

    /**
     * Asks the server whether the user may act on this section for the given subject; extractData
     * unwraps the payload so success yields an AuthBean. The loading indicator shows on subscribe,
     * and both result handlers hide it, so the action passed along picks the destination.
     */
    private void requestAuth(String subject, int action) {
        ApiClient.getInstance().getRetrofit()
                .create(FavoriteArticleApi.class)
                .checkAuth(gameCat.id, subject)
                .compose(NetSchedulers.extractData())
                .compose(NetSchedulers.commonTransformer())
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .doOnSubscribe(this::onAuthSubscribe)
                .subscribe(authBean -> handleAuthResult(action, authBean), this::handleAuthError);
    }

    /**
     * Opens the permission-check loading indicator; handleAuthResult or handleAuthError closes it.
     */
    private void onAuthSubscribe(Disposable d) {
        showLoading(getString(R.string.checking_permission), false);
    }

    private void handleAuthResult(int action, AuthBean authBean) {
        // If the check allows, the action's screen opens under 4098 (publish) or 4096 (config
        // sync); if not, the request-permission dialog shows.
        if (authBean.is_allow) {
            //有权限
            if (action == 1) {
                //发布文章
                ARouter.getInstance().build("/community/publish_article")
                        .withInt("community_send_strategy_id", gameCat.id)
                        .navigation(this, 4098);
            } else if (action == 3) {
                //分享按键配置
                ARouter.getInstance().build("/device/sync_config")
                        .withBoolean("sync_config_share", true)
                        .withInt("community_send_strategy_id", gameCat.id)
                        .withString("sync_config_game_name", gameTitle)
                        .navigation(this, 4096);
            }

        } else {
            showPublishPermissionDialog();
        }
        hideLoading();
    }

    /**
     * An ApiException with code 1 is handled like a denial and opens the same dialog. Other API
     * codes toast the server message, and any other throwable gets the network-error toast.
     */
    private void handleAuthError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).getCode() == 1) {
                //无权限
                showPublishPermissionDialog();
            } else {
                ToastUtil.show(throwable.getMessage());
            }
        } else {
            ToastUtil.show(getString(R.string.net_error_notice));
        }
        hideLoading();
    }

    private void showPublishPermissionDialog() {
        // Cancel only dismisses; the positive button opens the permission request page.
        FZDialog dialog = new FZDialog.Builder()
                .setTitle(getString(R.string.community_has_not_publish_article_permission_title))
                .setContent(getString(R.string.community_has_not_publish_article_permission_content))
                .setNegativeText(getString(R.string.cancel))
                .setNegativeListener(DialogFragment::dismiss)
                .setPositiveText(getString(R.string.community_has_not_publish_article_permission_request))
                .setPositiveListener(StrategyDetailActivity::openPermissionRequest)
                .build();
        ActivityFragmentUtils.showDialogFragment(getSupportFragmentManager(), dialog);
    }

    /**
     * Static, so the listener holds no reference to this activity; it opens the web page first,
     * then dismisses the dialog.
     */
    private static void openPermissionRequest(DialogFragment fragment) {
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://bbs.example/detail/6572&hideTop=1")
                .navigation();
        fragment.dismiss();
    }
}

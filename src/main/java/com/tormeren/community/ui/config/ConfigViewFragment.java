/*
 * Shows one shared controller-config post and lets the user like it, comment on it, download its
 * config and then start the matching game. Arguments supply an optional preloaded post, which
 * fills the header at once, plus the ids that loadArticle sends to the server; showArticle then
 * replaces the post and fills the media pager, counts, like state and comment list. Download runs
 * as a chain: downloadConfig fetches and parses the file inside an Observable, resolveNameConflict
 * renames it against the saved list, and saveConfig writes the list and the mapping. The
 * cfgEntityList and cfgEntity fields carry the parsed data between those steps, so prepareDownload
 * must set them before any later step reads them.
 */
package com.tormeren.community.ui.config;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tormeren.DeviceCodes;
import com.tormeren.UserSession;
import com.tormeren.analytics.EventTracker;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.image.ImageLoader;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.ApiObserver;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.community.R;
import com.tormeren.community.ui.comment.CommentListFragment;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CfgInfoBean;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.game.GameLauncher;
import com.tormeren.report.EventReporter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;

public class ConfigViewFragment extends FZFragment implements CommentListFragment.Host {

    private ViewPager viewPager;
    private TextView indicatorText;
    private ImageView gameIcon;
    private TextView configNameText;
    private TextView downloadStatusText;
    private TextView infoText;
    private TextView titleText;
    private ImageView avatarView;
    private TextView authorText;
    private TextView officialNoticeText;
    private TextView publishTimeText;
    private TextView sharpPointText;
    private TextView introText;
    private PrizeStateView prizeStateView;
    private TextView prizeNumText;
    private EditText commentEdit;
    private TextView sendText;
    private TextView operateText;

    private ImageVideoAdapter imageAdapter;

    private ArticleBean article;
    private CommentListFragment commentFragment;
    private CloudConfigBean cloudConfig;
    private String communityMessageId;
    private String messageId;
    private String commentArticleSource;

    /**
     * Builds the fragment from a full post; the community message id is taken from the post's id,
     * so loadArticle can refetch the post while the header is filled from it right away.
     */
    public static ConfigViewFragment newInstanceWithArticle(ArticleBean article, String messageId, String commentArticleSource) {
        ConfigViewFragment fragment = new ConfigViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("article_info", article);
        bundle.putString("community_message_id", String.valueOf(article.getId()));
        bundle.putString("message_id", messageId);
        bundle.putString("comment_article_source", commentArticleSource);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Builds the fragment from ids only; with no article argument the header stays empty until
     * loadArticle's response arrives.
     */
    public static ConfigViewFragment newInstanceFromIds(String communityMessageId, String messageId, String commentArticleSource) {
        ConfigViewFragment fragment = new ConfigViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("community_message_id", communityMessageId);
        bundle.putString("message_id", messageId);
        bundle.putString("comment_article_source", commentArticleSource);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_view_config;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);

        //解析arguments
        Bundle bundle = getArguments();
        // Keys must match the factory methods; a missing key leaves its field null, and a null
        // article makes refreshHeader return early.
        if (bundle != null) {
            article = bundle.getParcelable("article_info");
            communityMessageId = bundle.getString("community_message_id");
            messageId = bundle.getString("message_id");
            commentArticleSource = bundle.getString("comment_article_source");
        }

        viewPager = findView(R.id.vp_img_video);
        indicatorText = findView(R.id.tv_indicator);
        gameIcon = findView(R.id.iv_game_icon);
        configNameText = findView(R.id.tv_config_name);
        downloadStatusText = findView(R.id.tv_download_status);
        infoText = findView(R.id.tv_info);
        operateText = findView(R.id.tv_config_operate);

        //默认操作按钮为下载
        operateText.setText(R.string.download);
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        Drawable headlineDrawable = getResources().getDrawable(R.drawable.community_ic_download_mark);
        headlineDrawable.setBounds(0, 0, headlineDrawable.getMinimumWidth(), headlineDrawable.getMinimumHeight());
        operateText.setCompoundDrawables(null, headlineDrawable, null, null);

        // onSaveSuccess replaces this listener, so after a successful save the same button starts
        // the game instead of downloading again.
        operateText.setOnClickListener(this::onOperateClick);

        titleText = findView(R.id.tv_title_config);
        avatarView = findView(R.id.iv_avatar);
        authorText = findView(R.id.tv_author);
        officialNoticeText = findView(R.id.tv_official_notice);
        publishTimeText = findView(R.id.tv_publish_time);
        sharpPointText = findView(R.id.tv_config_sharp_point);
        introText = findView(R.id.tv_config_intro);
        prizeStateView = findView(R.id.psv_like);
        prizeNumText = findView(R.id.tv_prize_num);
        commentEdit = findView(R.id.et_comment);
        sendText = findView(R.id.tv_send);

        sendText.setOnClickListener(this::onSendClick);

        imageAdapter = new ImageVideoAdapter(getChildFragmentManager());
        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    // Pages are zero-based, so position 2 of five pages shows as 3/5.
                    indicatorText.setText(String.format(Locale.US, "%s/%d", viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount()));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called before the network load so a post passed in the arguments shows immediately;
        // showArticle calls it again with the server copy.
        refreshHeader();

        loadArticle();
    }

    private void onOperateClick(View v) {
        downloadConfig();
    }

    private void onSendClick(View view){
        // Users who are not logged in get a toast and are routed to the login page, and nothing is
        // sent.
        if (!UserSession.getInstance().isLoggedIn()){
            ToastUtil.show(getString(R.string.please_login));
            ARouter.getInstance().build("/login/login").navigation();
            return;
        }

        // commentFragment exists only after setupComments ran for the loaded article with
        // comments enabled; until then nothing is sent.
        if (article == null || commentFragment == null){
            return;
        }

        ToastUtil.show(getString(R.string.send_comment_));
        // The button stays disabled until clearCommentInput or enableSend turns it back on, which
        // keeps repeated taps from sending the same text twice.
        sendText.setEnabled(false);
        KeyboardUtils.hideSoftInput(commentEdit);
        commentFragment.sendComment(String.valueOf(article.getId()), String.valueOf(article.getAuthor_id()),
                commentEdit.getText().toString());
    }

    /**
     * Fills the header from the current article. Any exception, such as a post without cfg info,
     * is caught and printed, so fields set before it keep the new values and the rest keep their
     * old text.
     */
    private void refreshHeader() {
        if (article == null) {
            return;
        }

        try {
            titleView.setText(article.getTitle());
            titleText.setText(article.getTitle());

            // The server's device type is mapped to the local type before the device icon is
            // picked.
            int localVersion = CfgInfoBean
                    .convertNetDeviceTypeToLocal(article.getCfgInfo().getVersion());
            gameIcon.setImageResource(CfgInfoBean.getConfigDeviceMark(localVersion));
            configNameText.setText(String.format("%s/%s",
                    DeviceCodes.getGamepadName(article.getCfgInfo().getGamepad()),
                    article.getCfgInfo().getModelName()));

            int cfgDownCount = article.getCfgInfo().getDownnum();
            // A count of zero or less shows the no-downloads text; otherwise the count is put into
            // the _times_download format string.
            downloadStatusText.setText(cfgDownCount > 0 ? String.format(getString(R.string._times_download), cfgDownCount)
                    : getString(R.string.no_download_current));

            infoText.setText(article.getCfgInfo().getGameName());

            ImageLoader.getInstance().load(avatarView, avatarView, article.getAvatar());
            authorText.setText(article.getAuthor());
            officialNoticeText.setVisibility(View.GONE);
            publishTimeText.setText(article.getUpdatetime_text());

            prizeStateView.setPrizeTarget(String.valueOf(article.getId()), UserSession.getInstance().getUserId(), String.valueOf(article.getAuthor_id()));
            KeyboardUtils.registerSoftInputChangedListener(getActivity(), this::updateCommentHint);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the soft keyboard height. For posts that allow comments, an open keyboard (height
     * above zero) shows the needs-audit hint and a closed one shows the plain hint.
     */
    private void updateCommentHint(int keybordHeight) {
        if (article.getIs_comment() == 1){
            // 是否能出现评论框
            if (keybordHeight > 0){
                commentEdit.setHint(R.string.say_something_need_audit);
            } else {
                commentEdit.setHint(R.string.say_something);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu items count as handled here, though only home
        // has an action.
        return true;
    }


    /**
     * Fetches the post by community message id and message id. On failure the server message is
     * toasted and any preloaded header stays as it was.
     */
    private void loadArticle() {

        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                .getArticleDetail(communityMessageId, messageId, null)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ApiObserver<BaseResponse<ArticleBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<ArticleBean> response) {
                        showArticle(response.data);
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        super.onFailure(errorMessage, errorCode);
                        ToastUtil.show(errorMessage);
                    }
                });
    }

    private void showArticle(ArticleBean article) {
        // The server copy replaces the argument copy, so later sends, likes and downloads use the
        // server data.
        this.article = article;

        // An empty id or "0" means there is no usable post, so the host activity is closed instead
        // of showing an empty page.
        if (StringUtils.isEmpty(article.getId()) || Objects.equals(article.getId(), "0")){
            getActivity().finish();
            return;
        }

        /**访问帖子
         * */
        EventTracker.getInstance().track(getContext(),"社区_访问帖子_"+article.getTitle());

        List<ContentAddBean> imgList = article.getImage();

        // Copies the image list so that inserting the video leaves the post's own list unchanged;
        // the image list must not be null.
        List<ContentAddBean> showList = new ArrayList<>(imgList);
        if (!StringUtils.isEmpty(article.getVideo_file())) {
            ContentAddBean iaBean = new ContentAddBean();
            iaBean.video = true;
            iaBean.videoCover = article.getVideo_img();
            iaBean.url = article.getVideo_file();
            // The video is inserted at the position the post gives, which must lie between 0 and
            // the image count. With images A and B and index 1, the pager shows A, then the video,
            // then B.
            showList.add(article.getVideoIndex(), iaBean);
        }

        refreshHeader();

        // With no images and no video, one empty non-video entry keeps the pager at one page, so
        // the indicator reads 1/1 rather than 1/0.
        if (showList.isEmpty()) {
            ContentAddBean iaBean = new ContentAddBean();
            iaBean.video = false;
            iaBean.videoCover = "";
            iaBean.url = "";
            showList.add(0, iaBean);
        }

        imageAdapter.setData(showList);
        indicatorText.setText(String.format(Locale.US, "1/%d", showList.size()));
        sharpPointText.setText(article.getDescription());
        introText.setText(article.getContent_cfg());
        prizeNumText.setText(String.valueOf(article.getLikes()));
        int cfgDownCount = article.getCfgInfo().getDownnum();
        downloadStatusText.setText(cfgDownCount > 0 ? String.format(getString(R.string._times_download), cfgDownCount)
                : getString(R.string.no_download_current));


        setPrizeActive(article.liked());
        // The lambda captures the server copy of the post, so counts are computed from its loaded
        // like total.
        prizeStateView.setOnStateChangeListener(like -> onLikeChanged(article, like));


        setupComments();
    }

    /**
     * Derives the shown count from the loaded total rather than from the displayed text. With 7
     * likes, liking shows 8 and unliking shows 6; with 0 likes, unliking stays at 0 because of the
     * floor. Only a like reports an event.
     */
    private void onLikeChanged(ArticleBean article, boolean like) {
        int prizeNum;
        if (like){
            //埋点：点赞帖子
            EventReporter.report(getContext(), String.valueOf(article.getId()), 2, commentArticleSource, "点赞");
            prizeNum = article.getLikes() + 1;
        } else {
            prizeNum = Math.max(article.getLikes() - 1, 0);
        }
        prizeNumText.setText(String.valueOf(prizeNum));
    }


    /**
     * Comments show only for a loaded post whose is_comment is not 0. The list fragment is created
     * once and reused, and replace puts it into container_comment on each call. Until it exists,
     * onSendClick sends nothing.
     */
    private void setupComments() {
        if (null == article || article.getIs_comment() == 0) {
            findView(R.id.area_comment).setVisibility(View.GONE);
            findView(R.id.divider).setVisibility(View.GONE);
            findView(R.id.container_comment).setVisibility(View.GONE);

            return;
        }

        findView(R.id.area_comment).setVisibility(View.VISIBLE);
        findView(R.id.divider).setVisibility(View.VISIBLE);
        findView(R.id.container_comment).setVisibility(View.VISIBLE);
        if (commentFragment == null) {
            commentFragment = CommentListFragment.newInstance(String.valueOf(article.getId()),
                    article.getType(),
                    String.valueOf(article.getAuthor_id()), commentArticleSource);
        }

        FragmentUtils.replace(getChildFragmentManager(), commentFragment, R.id.container_comment);
    }

    private void setPrizeActive(boolean active) {
        prizeStateView.setActive(active);
    }


    /**
     * Starts the download chain and does nothing before a post is present.
     */
    private void downloadConfig() {
        if (article == null) {
            return;
        }


        String url = article.getCfgInfo().getUrl();

        cloudConfig = new CloudConfigBean();
        cloudConfig.url = url;
        cloudConfig.title = article.getCfgInfo().getTitle();
        cloudConfig.version = article.getCfgInfo().convertVersionToCloudLocal();

        // The stored package name is mapped through DBManager, and null becomes an empty string,
        // which onStartGame treats as game not installed.
        final String pkgName = StringUtils.null2Length0(DBManager.getUserRealGame(article.getCfgInfo().getPkgname()));

        AppLog.log("apptestdata 社区配置下载 配置信息：" + article.getCfgInfo().toString());

        EventTracker.getInstance().track(getContext(),"社区_下载配置_"+article.getTitle());

        // The Observable wraps prepareDownload, so an IOException or JSONException thrown there
        // reaches onError, which hides the loading view and shows the save-failed toast.
        showLoading(getString(R.string.downloading), false);
        // 首先解析配置，并写入配置
        Observable.create((ObservableOnSubscribe<CFGEntityList>) emitter -> prepareDownload(pkgName, url, emitter))
                .compose(NetSchedulers.commonTransformer())
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<CFGEntityList>() {
                    @Override
                    public void onSuccess(CFGEntityList cfgEntityList) {
                        super.onSuccess(cfgEntityList);
                        // Starts the rename check at suffix 1, on the entity parsed by
                        // prepareDownload.
                        resolveNameConflict(cfgEntityList, cfgEntity, 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        ToastUtil.show(getString(R.string.config_save_failed));
                    }
                });
    }

    /**
     * Written by prepareDownload and read by resolveNameConflict, showDuplicateNameDialog and
     * writeConfigFiles; each new download overwrites both.
     */
    private CFGEntityList cfgEntityList;
    private CFGEntity cfgEntity;

    /**
     * 准备 下载内容
     *
     * @param pkgName pkgName
     * @param url     url
     */
    private void prepareDownload(String pkgName, String url, ObservableEmitter<CFGEntityList> emitter)
            throws IOException, JSONException {
        AppLog.log("apptestdata 社区配置下载 准备下载 pkgname：" + pkgName + " url：" + url);

        // Order matters: the file is downloaded, then the saved list for this package is loaded,
        // then the file is parsed. A failure in any step stops the chain before anything is
        // emitted.
        File file = ConfigFileManager.download(url);
        cfgEntityList = ConfigFileManager.loadConfigList(pkgName);
        // When no list has been saved yet, an empty one is used, so the name check finds no match
        // and the config is saved directly.
        cfgEntityList = cfgEntityList == null ? new CFGEntityList() : cfgEntityList;
        cfgEntity = ConfigFileManager.parse(file, false);

        // The post title replaces the file's own title, so duplicates are detected by post title.
        cfgEntity.title = article.getTitle();

        emitter.onNext(cfgEntityList);
    }


    /**
     * Checks the title against the saved list for the config's version (1, 2 or 3; any other
     * version counts as no match). On a clash it strips parenthesised parts, appends the current
     * index and checks again. With Race and Race(1) saved, Race becomes Race(1), which clashes,
     * then Race(2), which is free; index is then 3, so the dialog asks before saving. A title that
     * is free on the first check (index 1) is saved at once.
     */
    private void resolveNameConflict(CFGEntityList cfgEntityList, CFGEntity cfgEntity, int index) {
        boolean isExist = false;
        int version = article.getCfgInfo().convertVersionToCloudLocal();
        switch (version) {
            case 1:
                isExist = containsTitle(cfgEntity, cfgEntityList.gamepadList);
                break;
            case 2:
                isExist = containsTitle(cfgEntity, cfgEntityList.keydMosList);
                break;
            case 3:
                isExist = containsTitle(cfgEntity, cfgEntityList.v1List);
                break;
        }

        if (isExist) {
            // 重名时去掉括号后缀，再追加序号
            cfgEntity.title = cfgEntity.title.replaceAll("(\\(([^\\[\\]]*?)*\\))", "");
            cfgEntity.title = String.format(Locale.US, "%s(%d)", cfgEntity.title, index);
            resolveNameConflict(cfgEntityList, cfgEntity, index + 1);
        } else {
            if (index == 1) {
                saveConfig();
            } else {
                showDuplicateNameDialog();
            }
        }
    }

    /**
     * Empties the input and re-enables the send button that onSendClick disabled.
     */
    public void clearCommentInput() {
        commentEdit.setText("");
        sendText.setEnabled(true);
    }


    /**
     * Re-enables send and keeps the typed text.
     */
    public void enableSend() {
        sendText.setEnabled(true);
    }


    /**
     * Hides the download loading view and asks the user to confirm saving under the renamed title;
     * cancel only dismisses the dialog, so nothing is written.
     */
    private void showDuplicateNameDialog() {
        hideLoading();
        new FZDialog.Builder()
                .setTitle(getString(R.string.exist_smae_name))
                .setContent(String.format(getString(R.string.save_notice_), cfgEntity.title))
                .setPositiveText(getString(R.string.download))
                .setNegativeText(getString(R.string.cancel))
                .setCancelable(true)
                .setPositiveListener(this::onDuplicateConfirmed)
                .setNegativeListener(DialogFragment::dismiss)
                .build()
                .show(getChildFragmentManager(), "confirm_dialog");
    }

    private void onDuplicateConfirmed(DialogFragment dialog) {
        dialog.dismiss();
        saveConfig();
    }

    /**
     * Writes the parsed config inside an Observable; on success the button switches to start, and
     * on failure the save-failed toast shows.
     */
    private void saveConfig() {
        hideLoading();
        showLoading(getString(R.string.saving_config), false);
        // 写入配置
        String pkgName = StringUtils.null2Length0(DBManager.getUserRealGame(article.getCfgInfo().getPkgname()));
        Observable
                .create((ObservableOnSubscribe<Object>) emitter -> writeConfigFiles(pkgName, emitter))
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        onSaveSuccess(pkgName);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        ToastUtil.show(getString(R.string.config_save_failed));
                    }
                });
    }

    /**
     * Saves the entity into the list under its version and final title, then writes the package
     * mapping; the emitted object only serves to trigger onSuccess.
     */
    private void writeConfigFiles(String pkgName, ObservableEmitter<Object> emitter) throws IOException {
        // 1、写入配置list
        ConfigFileManager.saveConfig(cfgEntityList, article.getCfgInfo().convertVersionToCloudLocal(), cfgEntity.title, cfgEntity, true);
        // 2、写入映射
        ConfigFileManager.saveMapping(cfgEntityList, pkgName);
        emitter.onNext(new Object());
    }

    /**
     * 是否包括名字
     */
    private boolean containsTitle(CFGEntity cfgEntity, ArrayList<CFGEntity> list) {
        // Titles must match exactly via TextUtils.equals; a null or empty list counts as no match.
        if (list != null && list.size() > 0) {
            for (CFGEntity entity : list) {
                if (TextUtils.equals(entity.title, cfgEntity.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After a save, device state is checked through the provider. The button then loses its
     * download icon and becomes a white-text start button whose click launches the game.
     */
    private void onSaveSuccess(String pkgName) {
        ToastUtil.show(getString(R.string.config_save_success));
        //埋点：配置下载成功
        EventReporter.report(getContext(), String.valueOf(article.getId()), 2, commentArticleSource, "配置下载成功");

        ((IDeviceManagerProvider) ARouter.getInstance().build("/device/provider").navigation()).checkDevice(getContext());

        operateText.setCompoundDrawables(null, null, null, null);
        operateText.setText(R.string.start);
        operateText.setTextColor(getResources().getColor(R.color.white));
        operateText.setBackground(getResources().getDrawable(R.drawable.bg_btn_start_game));
        operateText.setOnClickListener(view -> onStartGame(pkgName, view));
    }

    private void onStartGame(String pkgName, View view) {
        AppLog.log("apptestdata 用户分享的配置启动 pkgname：" + pkgName);
        // An empty package name means no installed game was mapped for this config.
        if (pkgName.length() > 0) {
            GameLauncher.launch(requireContext(), pkgName);
        } else {
            ToastUtil.show(getString(R.string.game_not_install));
        }
    }
}

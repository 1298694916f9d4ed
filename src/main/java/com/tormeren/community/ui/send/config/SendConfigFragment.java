/*
 * Builds the screen where a user writes a post sharing a config: a title, a sharpPoint text and an
 * intro, plus a three-column grid of images and a video whose last cell is an add placeholder.
 * newInstance packs the config values into arguments. An ArticleBean, when given, prefills
 * everything and switches the screen to editing or, for a hidden article, to read-only. Sharing
 * runs a fixed chain: submitArticle validates and collects the grid's content beans,
 * compressAndUpload shrinks local images inside an Observable, uploadNextContent and
 * onUploadResult send each entry lacking a url to UpYun one at a time, and publishArticle posts a
 * new share or an update. contentList and uploadIndex carry state between these steps, and
 * contentList holds the adapter's own beans, so urls gained before a failure are kept for the next
 * try.
 */
package com.tormeren.community.ui.send.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.DeviceCodes;
import com.tormeren.UserSession;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.ResponseObserver;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.util.Utils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.community.R;
import com.tormeren.community.ui.send.AddImgVideoAdapter;
import com.tormeren.login.MatisseImageEngine;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.BaseAddBean;
import com.tormeren.data.bean.CfgInfoBean;
import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.data.bean.SimpleAddBean;
import com.tormeren.analytics.EventTracker;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.utils.UpYunUtils;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import top.zibin.luban.Luban;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 分享配置
 */

public class SendConfigFragment extends FZFragment {
    private EditText titleEdit;
    private EditText sharpPointEdit;
    private EditText introEdit;
    private RecyclerView imgVideoList;
    /**
     * Backs the grid; its data holds ContentAddBean entries followed, while there is room, by one
     * SimpleAddBean that acts as the add cell.
     */
    private AddImgVideoAdapter imgVideoAdapter;
    private RxPermissions rxPermissions;

    /**
     * Text captured by submitArticle after validation and read again by publishArticle when the
     * request is built.
     */
    private String title;
    private String sharpPoint;
    private String intro;
    /**
     * Rebuilt on each submit from the adapter's ContentAddBean entries; it holds the same objects,
     * so the paths and urls set during compression and upload also land in the grid's data.
     */
    private ArrayList<ContentAddBean> contentList;
    /**
     * Position in contentList of the entry being uploaded; reset to 0 after compression and
     * advanced by uploadNextContent and onUploadResult.
     */
    private int uploadIndex;

    private String mConfigId;
    private int mStrategyId;
    /**
     * Network-side device type; newInstance supplies it, fillFromArticle replaces it from the
     * article's gamepad, and publishArticle compares it with the current device.
     */
    private int mGamePadType;
    private String mGameName;
    private String mConfigName;
    private TextView infoView;
    private ImageView gameIcon;
    private TextView configNameView;
    private View shareButton;
    private ArticleBean articleBean;
    /**
     * 0 = new share, 1 = editing an existing article, 2 = read-only. Mode 2 is set from the
     * article status check against "hidden" in onViewCreated.
     */
    private int editMode = 0;
    private String mPackageName;

    /**
     * Puts every value into the fragment's argument Bundle so it survives recreation; articleBean
     * may be null for a new share, and when present it later selects edit or read-only mode.
     */
    public static SendConfigFragment newInstance(@NonNull String configId, int strategyId, int gamePadType,
                                                 String gameName, String configName, ArticleBean articleBean, String packageName) {
        SendConfigFragment fragment = new SendConfigFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onViewCreated.
        bundle.putString("community_send_config_id", configId);
        bundle.putInt("community_send_strategy_id", strategyId);
        bundle.putInt("community_send_game_pad_type", gamePadType);
        bundle.putString("community_send_game_name", gameName);
        bundle.putString("community_send_game_package_name", packageName);
        bundle.putString("community_send_config_name", configName);
        bundle.putParcelable("community_send_config_article", articleBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_send_config;
    }

    @Override
    public String toString() {
        // A missing article is rendered as an empty string rather than "null".
        return "SendConfigFragment{" +
                "mConfigId='" + mConfigId + '\'' +
                ", mStrategyId=" + mStrategyId +
                ", mGamePadType=" + mGamePadType +
                ", mGameName='" + mGameName + '\'' +
                ", mConfigName='" + mConfigName + '\'' +
                ", articleBean=" + (articleBean == null ? "" : articleBean.toString()) +
                ", mPackageName='" + mPackageName + '\'' +
                '}';
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event each time the fragment is created, recreation included.
        EventTracker.getInstance().onEvent(getContext(), "社区_发帖");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before any grid tap can ask for storage access.
        rxPermissions = new RxPermissions(getActivity());
        initToolbar(view);
        // Without a Bundle the config fields keep their defaults: null strings and zero ints.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mConfigId = bundle.getString("community_send_config_id");
            mStrategyId = bundle.getInt("community_send_strategy_id");
            mGamePadType = bundle.getInt("community_send_game_pad_type");
            mGameName = bundle.getString("community_send_game_name");
            mPackageName = bundle.getString("community_send_game_package_name");
            mConfigName = bundle.getString("community_send_config_name");
            articleBean = bundle.getParcelable("community_send_config_article");
        }
        titleView.setText(R.string.share_your_config);
        titleEdit = findView(R.id.et_title);
        sharpPointEdit = findView(R.id.et_sharp_point);
        introEdit = findView(R.id.et_intro);
        imgVideoList = findView(R.id.rv_img_video);
        gameIcon = findView(R.id.iv_game_icon);
        configNameView = findView(R.id.tv_config_name);
        TextView downloadStatus = findView(R.id.tv_download_status);
        infoView = findView(R.id.tv_info);
        View operateText = findView(R.id.tv_config_operate);
        operateText.setVisibility(View.GONE);
        downloadStatus.setText(getString(R.string.no_download_current));
        configNameView.setText(mConfigName);
        // Starts as the device brand; fillFromArticle replaces it with the article's model name.
        infoView.setText(String.format("%s", Build.BRAND));

        // getConfigDeviceMark is given the local type, so the network type is converted first.
        int localType = CfgInfoBean.convertNetDeviceTypeToLocal(mGamePadType);
        gameIcon.setImageResource(CfgInfoBean.getConfigDeviceMark(localType));
        shareButton = findView(R.id.btn_share);
        imgVideoAdapter = new AddImgVideoAdapter(null);
        // With setHasFixedSize the RecyclerView assumes adapter changes don't alter its size,
        // which is why requestLayout calls are posted after the grid changes, letting it
        // re-measure.
        imgVideoList.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        imgVideoList.setHasFixedSize(true);
        imgVideoList.setAdapter(imgVideoAdapter);
        // Starts with only the add cell; fillFromArticle clears the list when an article is given.
        imgVideoAdapter.addData(new SimpleAddBean());
        imgVideoAdapter.setOnItemClickListener(this::onItemClick);
        imgVideoAdapter.setOnItemChildClickListener(this::onItemChildClick);
        // Each watcher caps its field by GB2312 byte count, not by characters: ASCII takes one
        // byte and a Chinese character two, so the title holds 24 ASCII or 12 Chinese characters.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Example: typing a 13th Chinese character gives 26 bytes, over 24, so the
                    // text is cut back to the first 12.
                    int maxLength = 24;
                    byte[] bytes = s.toString().getBytes("gb2312");
                    if (bytes.length > maxLength) {
                        // Whole characters are dropped from the end, so none is split.
                        // setText fires this watcher again; the cut text is at most 24 bytes, so
                        // the second pass makes no change and the recursion stops.
                        titleEdit.setText(Utils.cutToGb2312Bytes(s.toString(), maxLength));
                        titleEdit.setSelection(titleEdit.length());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // 2000 bytes, i.e. up to 1000 two-byte characters, the figure submitArticle
                    // shows in its message.
                    int maxLength = 2000;
                    byte[] bytes = s.toString().getBytes("gb2312");
                    if (bytes.length > maxLength) {
                        introEdit.setText(Utils.cutToGb2312Bytes(s.toString(), maxLength));
                        introEdit.setSelection(introEdit.length());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sharpPointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // 200 bytes, i.e. up to 100 two-byte characters, the figure submitArticle
                    // shows in its message.
                    int maxLength = 200;
                    byte[] bytes = s.toString().getBytes("gb2312");
                    if (bytes.length > maxLength) {
                        sharpPointEdit.setText(Utils.cutToGb2312Bytes(s.toString(), maxLength));
                        sharpPointEdit.setSelection(sharpPointEdit.length());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Debouncing ignores repeated taps within a short span, so one tap starts one submit
        // chain; submitArticle also disables the button while the chain runs.
        ClickUtils.applySingleDebouncing(shareButton, this::onShareClick);
        // The watchers above are attached before the article text is set, so prefilled text longer
        // than a cap is cut the same way as typed text.
        if (articleBean != null) {
            fillFromArticle(articleBean);
            if (ObjectUtils.equals(articleBean.getStatus(), "hidden")) {
                editMode = 2;
                // Read-only mode hides the cursors, turns any focus into a toast that clears it
                // again, and removes the share button, so no submit can start from this screen.
                titleEdit.setCursorVisible(false);
                introEdit.setCursorVisible(false);
                sharpPointEdit.setCursorVisible(false);
                titleEdit.setOnFocusChangeListener(this::onTitleFocusChange);
                sharpPointEdit.setOnFocusChangeListener(this::onSharpPointFocusChange);
                introEdit.setOnFocusChangeListener(this::onIntroFocusChange);
                shareButton.setVisibility(View.GONE);
            } else {
                // Any other status keeps the article editable and makes publishArticle send an
                // update instead of a new share.
                editMode = 1;
            }
        }
    }

    /**
     * A tap on the add cell first requests storage read and write permission and opens the picker
     * only when it is granted; a tap on a content cell does nothing here.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (editMode == 2) {
            ToastUtil.showAtGravity(getString(R.string.config_article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        if (adapter.getData().get(position) instanceof SimpleAddBean) {
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean hasPermission) {
                            if (hasPermission) {
                                pickImagesAndVideos();
                            } else {
                                ToastUtil.show(getString(R.string.error_no_permission_to_read_storage,
                                        getString(R.string.app_name)));
                            }
                        }
                    });
        }

    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (editMode == 2) {
            ToastUtil.showAtGravity(getString(R.string.config_article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_remove) {
            // If the last entry isn't the add cell, the grid was full and the add cell must come
            // back after the removal. Example: six items, remove one, leaving five items plus the
            // add cell.
            boolean appendSimpleAdd = !(imgVideoAdapter.getData().get(imgVideoAdapter.getData().size() - 1) instanceof SimpleAddBean);
            imgVideoAdapter.remove(position);
            if (appendSimpleAdd) {
                imgVideoAdapter.addData(new SimpleAddBean());
                imgVideoAdapter.notifyDataSetChanged();
            }
            // Posted so the layout request runs on a later pass, after the adapter change has been
            // dispatched.
            imgVideoList.post(this::refreshImgVideoList);
        }
    }

    private void refreshImgVideoList() {
        imgVideoList.requestLayout();
    }

    private void onShareClick(View view) {
        submitArticle();
    }

    /**
     * The three focus listeners are attached only in read-only mode, and each still checks
     * editMode before acting.
     */
    private void onTitleFocusChange(View view, boolean hasFocus) {
        if (hasFocus && editMode == 2) {
            ToastUtil.showAtGravity(getString(R.string.config_article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            view.clearFocus();
        }
    }

    private void onSharpPointFocusChange(View view, boolean hasFocus) {
        if (hasFocus && editMode == 2) {
            ToastUtil.showAtGravity(getString(R.string.config_article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            view.clearFocus();
        }
    }

    private void onIntroFocusChange(View view, boolean hasFocus) {
        if (hasFocus && editMode == 2) {
            ToastUtil.showAtGravity(getString(R.string.config_article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            view.clearFocus();
        }
    }

    /**
     * Rebuilds the grid from the article: images keep their order, the video goes in at the
     * article's video index, and the add cell is appended while fewer than six entries exist.
     */
    private void fillFromArticle(ArticleBean articleBean) {
        if (articleBean == null) {
            return;
        }
        titleEdit.setText(articleBean.getTitle());
        sharpPointEdit.setText(articleBean.getDescription());
        introEdit.setText(articleBean.getContent());
        // Config name, model and device type now come from the article's cfg info, replacing the
        // values from the arguments.
        mConfigName = articleBean.getCfgInfo().getTitle();
        configNameView.setText(mConfigName);
        infoView.setText(articleBean.getCfgInfo().getModelName());
        mGamePadType = DeviceCodes.getDeviceType(articleBean.getCfgInfo().getGamepad());
        int localType = CfgInfoBean.convertNetDeviceTypeToLocal(mGamePadType);
        gameIcon.setImageResource(CfgInfoBean.getConfigDeviceMark(localType));
        List<BaseAddBean> list = imgVideoAdapter.getData();
        list.clear();
        // Walking backwards while inserting at 0 keeps the original order. Example: images A, B, C
        // are inserted as C, then B before it, then A, giving A, B, C.
        for (int i = articleBean.getImage().size() - 1; i >= 0; i--) {
            ContentAddBean imgBean = new ContentAddBean();
            imgBean.width = articleBean.getImage().get(i).getWidth();
            imgBean.height = articleBean.getImage().get(i).getHeight();
            // These entries have a url and no path, so compressImages skips them and
            // uploadNextContent counts them as already uploaded.
            imgBean.url = articleBean.getImage().get(i).getUrl();
            list.add(0, imgBean);
        }
        // The video is shown only when both its image and its file are set; its url is the file.
        // Example: three images and video index 1 give image, video, image, image, then the add
        // cell.
        if (ObjectUtils.isNotEmpty(articleBean.getVideo_img()) && ObjectUtils.isNotEmpty(articleBean.getVideo_file())) {
            ContentAddBean videoBean = new ContentAddBean();
            videoBean.url = articleBean.getVideo_file();
            videoBean.video = true;
            list.add(articleBean.getVideoIndex(), videoBean);
        }
        if (list.size() < 6) {
            list.add(new SimpleAddBean());
        }
        imgVideoAdapter.setNewData(list);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches forResult(1) in pickImagesAndVideos.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            List<BaseAddBean> list = imgVideoAdapter.getData();
            // The picker opens only from the add cell, so the last entry is that cell. It is
            // dropped so new picks append after the existing content, and it is re-added below if
            // room remains.
            list.remove(list.size() - 1);
            List<String> paths = Matisse.obtainPathResult(data);
            // uris and paths are read as parallel lists, index by index.
            for (int i = 0; i < uris.size(); i++) {
                // A picked file that no longer exists is skipped, and a toast is posted for it.
                if (!FileUtils.isFileExists(paths.get(i))) {
                    getHandler().post(this::showBrokenFileToast);
                    continue;
                }
                Uri uri = uris.get(i);
                ContentAddBean bean = new ContentAddBean();
                bean.path = paths.get(i);
                boolean jump = false;
                // If a video is among several picks, a toast is shown and the loop stops before
                // adding it, so only the picks before it are kept. Example: image, video, image
                // adds just the first image. A video picked on its own is added with video set.
                for (MimeType type : MimeType.ofVideo()) {
                    if (getContext() != null && type.checkType(getContext().getContentResolver(), uri)) {
                        if (uris.size() > 1) {
                            ToastUtil.show(getString(R.string.almost_one_video));
                            jump = true;
                        }
                        bean.video = true;
                        break;
                    }
                }
                if (jump) {
                    break;
                }
                list.add(list.size(), bean);
            }
            // Re-adds the add cell while fewer than six entries are present.
            if (list.size() < 6) {
                list.add(new SimpleAddBean());
            }
            imgVideoAdapter.setNewData(list);
        }
    }

    /**
     * Posted from the result loop; it shows once for each missing file.
     */
    private void showBrokenFileToast() {
        ToastUtil.show(getString(R.string.contains_broken_file));
    }

    /**
     * Back is always consumed, and leaving goes through confirmExit.
     */
    @Override
    public boolean onBackPressed() {
        confirmExit();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        confirmExit();
        return true;
    }

    private void pickImagesAndVideos() {
        // Room left is six minus the real entries. size counts the add cell, so two items plus the
        // add cell give 6 - (3 - 1) = 4.
        int maxSelectable = 6 - (imgVideoAdapter.getData().size() - 1);
        boolean videoAdded = false;
        // When a video is already in the grid, only images can be chosen, so a second video can't
        // be added from here.
        if (imgVideoAdapter.getData().size() - 1 > 0) {
            for (BaseAddBean addBean : imgVideoAdapter.getData()) {
                if (addBean instanceof ContentAddBean && ((ContentAddBean) addBean).video) {
                    videoAdded = true;
                    break;
                }
            }
        }
        Set<MimeType> types;
        if (videoAdded) {
            types = MimeType.ofImage();
        } else {
            types = MimeType.ofAll();
        }
        Matisse.from(this)
                .choose(types)
                .countable(true)
                .maxSelectable(maxSelectable)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .addFilter(new Filter() {
                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        if (MimeType.isVideo(item.mimeType)) {
                            // Limits: video duration over 300000 ms (the 300 seconds in the
                            // message), video size of 524288000 bytes (500 × 1024 × 1024) or more,
                            // image size of 15728640 bytes (15 × 1024 × 1024) or more.
                            if (item.duration > 300000) {
                                return new IncapableCause(getString(R.string.community_publish_article_video_too_long, 300));
                            }

                            if (item.size >= 524288000L) {
                                return new IncapableCause(getString(R.string.community_publish_article_video_file_too_big));
                            }

                        } else if (MimeType.isImage(item.mimeType)) {
                            if (item.size >= 15728640L) {
                                return new IncapableCause(getString(R.string.share_config_image_length));
                            }
                        }
                        return null;
                    }
                })
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MatisseImageEngine())
                .forResult(1);
        // This layout request is posted as soon as the picker is launched, not when the result
        // arrives; the result path refreshes the grid through setNewData.
        imgVideoList.post(this::refreshListAfterPick);
    }

    private void refreshListAfterPick() {
        imgVideoList.requestLayout();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: network, then each text
     * field non-blank and within its byte cap, then at least one image or video.
     */
    private void submitArticle() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_error_notice));
            return;
        }
        title = titleEdit.getText().toString();
        try {
            // Blankness is judged on the trimmed text, but the byte caps count the untrimmed text,
            // spaces included.
            if (StringUtils.isEmpty(title.trim())) {
                ToastUtil.show(getString(R.string.please_input_title));
                return;
            } else if (title.getBytes("gb2312").length > 24) {
                // Each message passes half the byte cap (12, 100, 1000), the number of two-byte
                // characters that fit.
                ToastUtil.show(getString(R.string.share_config_title_length, 12));
                return;
            }
            sharpPoint = sharpPointEdit.getText().toString();
            if (StringUtils.isEmpty(sharpPoint.trim())) {
                ToastUtil.show(getString(R.string.please_input_sharp_point));
                return;
            } else if (sharpPoint.getBytes("gb2312").length > 200) {
                ToastUtil.show(getString(R.string.share_config_share_point_length, 100));
                return;
            }
            intro = introEdit.getText().toString();
            if (StringUtils.isEmpty(intro.trim())) {
                ToastUtil.show(getString(R.string.please_input_intro));
                return;
            } else if (intro.getBytes("gb2312").length > 2000) {
                ToastUtil.show(getString(R.string.share_config_description_length, 1000));
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Holds the grid's own bean objects, not copies, so later changes to path and url also
        // reach the adapter's data.
        contentList = new ArrayList<>();
        for (BaseAddBean addBean : imgVideoAdapter.getData()) {
            if (addBean instanceof ContentAddBean) {
                contentList.add((ContentAddBean) addBean);
            }
        }
        if (contentList.isEmpty()) {
            ToastUtil.show(getString(R.string.add_at_least_one_pic));
            return;
        }

        // The button stays disabled until a failure handler re-enables it or success finishes the
        // activity.
        showLoading(getString(R.string.compressing_content), false);
        shareButton.setEnabled(false);
        compressAndUpload(contentList);

    }

    private void compressAndUpload(final ArrayList<ContentAddBean> list) {
        // inJustDecodeBounds makes decodeFile read only the dimensions into outWidth and outHeight
        // without allocating a bitmap; one Options object is reused for every image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Any IOException thrown inside create ends the stream through onError; the single onNext
        // from compressImages starts the upload chain.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> compressImages(list, options, emitter))
                .compose(bindToLifecycle())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // Uploading always restarts from the first entry; entries that already
                        // hold a url are passed over.
                        uploadIndex = 0;
                        uploadNextContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A compression error closes the dialog and re-enables the button so the
                        // user can try again.
                        hideLoading();
                        shareButton.setEnabled(true);
                    }
                });
    }

    private void compressImages(ArrayList<ContentAddBean> list, BitmapFactory.Options options, ObservableEmitter<Object> emitter) throws IOException {
        List<File> files;
        for (ContentAddBean contentAddBean : list) {
            // Only local still images are compressed: videos, entries without a path (article
            // media or earlier uploads) and files ending in gif are left alone.
            if (!contentAddBean.video && ObjectUtils.isNotEmpty(contentAddBean.path) && !contentAddBean.path.endsWith("gif")) {
                // The compressed copy is written to the app cache dir and becomes the entry's
                // path, so the upload sends it instead of the original; width and height are read
                // from that copy.
                files = Luban.with(requireContext())
                        .load(contentAddBean.path)
                        .ignoreBy(1024)
                        .setTargetDir(AndroidFileUtils.getCacheDir(requireContext()).getAbsolutePath())
                        .get();
                File file = files.get(0);
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                contentAddBean.width = options.outWidth;
                contentAddBean.height = options.outHeight;
                contentAddBean.path = file.getAbsolutePath();
            }
        }
        // A single item signals that every image has been processed.
        emitter.onNext(new Object());
    }

    /**
     * Handles one entry per call, with each next call posted through the handler, and hands over
     * to publishArticle once the index passes the end.
     */
    private void uploadNextContent() {
        if (uploadIndex >= contentList.size()) {
            publishArticle();
            return;
        }
        // The progress text gets the 0-based index, so the first of three uploads shows 0 and 3.
        showLoading(String.format(getString(R.string.uploading_content_no_exit_), uploadIndex, contentList.size()), false);
        // Entries that already have a url, whether article media or uploads from an earlier
        // attempt, are skipped without an upload.
        if (ObjectUtils.isNotEmpty(contentList.get(uploadIndex).url)) {
            uploadIndex++;
            getHandler().post(this::uploadNextContent);
        } else {
            // The storage key is the year, then month and day joined with no separator or zero
            // padding, then user id plus current millis and the file extension; the date is taken
            // in GMT+08:00 whatever the device's zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            File file = new File(contentList.get(uploadIndex).path);
            // A file that no longer exists is dropped from what is sent, so no entry without a url
            // goes out.
            if (!file.exists()) {
                // uploadIndex stays put because the removal shifts the next entry into this slot.
                contentList.remove(uploadIndex);
                getHandler().post(this::uploadNextContent);
                return;
            }
            String keyPath = UserSession.getInstance().getUserId() + System.currentTimeMillis() + "." + FileUtils.getFileExtension(file);
            String path = year + "/" + month + day + "/" + keyPath;
            Map<String, Object> params = new HashMap<>();
            params.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
            // The signed form expires UPYUN_SIGNATURE_SECONDS from now, in epoch seconds;
            // content-md5 lets the server check the body it receives.
            params.put("expiration", String.valueOf(System.currentTimeMillis() / 1000 + DataConstant.UPYUN_SIGNATURE_SECONDS));
            params.put("content-type", "application/octet-stream");
            params.put("save-key", path);
            String md5 = UpYunUtils.md5(file);
            params.put("content-md5", md5);
            // onUploadResult receives the outcome and posts the next step from there.
            UploadEngine.getInstance().formUpload(file, params, DataConstant.UPYUN_OPERATER, UpYunUtils.md5(DataConstant.UPYUN_PASSWORD),
                    this::onUploadResult, null);
        }

    }

    /**
     * On success the response's url field is prefixed with UPYUN_COMMUNITY_URI and stored, and
     * path is cleared so the entry counts as uploaded. A JSON parse error is handled like a failed
     * upload.
     */
    private void onUploadResult(boolean result, String response) {
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                contentList.get(uploadIndex).url = DataConstant.UPYUN_COMMUNITY_URI + jsonObject.optString("url");
                contentList.get(uploadIndex).path = null;
                uploadIndex++;
                getHandler().post(this::uploadNextContent);
            } catch (JSONException e) {
                e.printStackTrace();
                getHandler().post(this::onUploadFailed);
            }
        } else {
            getHandler().post(this::onUploadFailed);
        }
    }

    /**
     * Uploaded entries keep their url, so tapping share again resumes at the first entry still
     * lacking one.
     */
    private void onUploadFailed() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_error_notice));
        } else {
            ToastUtil.show(getString(R.string.upload_failed_retry));
        }
        hideLoading();
        shareButton.setEnabled(true);
    }

    /**
     * Takes the first video out of contentList: the images go as JSON content, the video's url as
     * videoImg and its position as index. Example: image, video, image gives index 1 and two
     * images in the JSON; with no video, index is -1 and videoImg is empty.
     */
    private void publishArticle() {
        int index = -1;
        ContentAddBean video = null;
        for (int i = 0; i < contentList.size(); i++) {
            if (contentList.get(i).video) {
                index = i;
                break;
            }
        }
        String videoImg = "";
        if (index != -1) {
            video = contentList.remove(index);
            videoImg = video.url;
        }
        Observable<BaseResponse<Object>> observable;
        // Mode 1 updates the existing article by its id, keeping its cfg and strategy ids; mode 0
        // shares a new one from the argument values; mode 2 sends nothing.
        if (editMode == 1) {
            observable = ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class).updateConfigArticle(articleBean.getId(), title, articleBean.getCfg_id(), articleBean.getStrategy_id(), sharpPoint, intro, ApiClient.getInstance().getGson().toJson(contentList), videoImg, index);
        } else if (editMode == 0) {
            // The device name sent defaults to the session's current device and may be replaced
            // below.
            String device = UserSession.getInstance().getDeviceName();
            int type = DeviceCodes.getDeviceType(device);
            int localMode = DeviceCodes.getDeviceMode(type);
            AppLog.log("flydigitestdata 当前记录的 手柄名称:" + device + " 手柄类型:" + type + " 手柄模式：" + localMode);
            AppLog.log("flydigitestdata 当前配置云端模式:" + mGamePadType + " 配置本地模式:" + CfgInfoBean.convertNetDeviceTypeToLocal(mGamePadType));
            // For type 2 the only change is 半柄 when mGamePadType is 3. Otherwise, when the modes
            // differ, mGamePadType 2 gives 键鼠, 3 gives 半柄, and 1 or any other value gives 全柄.
            switch (type){
                case 2:
                    // 半柄配置仍按半柄上传
                    if(mGamePadType==3){
                        device = "半柄";
                    }
                    break;
                default:
                    // 当前手柄模式与配置模式不一致时，按配置的类型上传
                    if(localMode != CfgInfoBean.convertNetDeviceTypeToLocal(mGamePadType)){
                        if (mGamePadType == 1) {
                            device = "全柄";
                        } else if (mGamePadType == 2) {
                            device = "键鼠";
                        } else if (mGamePadType == 3) {
                            device = "半柄";
                        } else {
                            device = "全柄";
                        }
                    }
                    break;
            }

            observable = ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class)
                    .shareConfigArticle(UserSession.getInstance().getUserId(), title, mConfigId, mStrategyId, sharpPoint, intro, ApiClient.getInstance().getGson().toJson(contentList), videoImg, "", mGameName, device, String.valueOf(mGamePadType), Build.BRAND, mPackageName, index);
        } else {
            return;
        }
        // Effectively final copies so the observer below can use the video and its position.
        int finalIndex = index;
        ContentAddBean finalVideo = video;
        observable.compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> baseResponse) {
                        FZDialog dialog = new FZDialog.Builder()
                                .setCancelable(false)
                                .setTitle(getString(R.string.share_config_title))
                                .setContent(getString(R.string.share_config_content))
                                .setSingleButtonText(getString(R.string.share_config_ok))
                                .setSingleButtonListener(this::dismissAndFinish)
                                .build();
                        ActivityFragmentUtils.showDialogFragment(getChildFragmentManager(), dialog);
                    }

                    private void dismissAndFinish(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        requireActivity().setResult(Activity.RESULT_OK);
                        requireActivity().finish();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        super.onFailure(message, code);
                        ToastUtil.showError(message);
                        shareButton.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onLoading(boolean loadingState) {
                        if (loadingState) {
                            if (finalIndex != -1) {
                                contentList.add(finalIndex, finalVideo);
                            }
                            showLoading(getString(R.string.uploading_article_no_exit), false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Modes 0 and 1 ask for confirmation: the negative button only closes the dialog, and the
     * positive one closes it and finishes the activity. Read-only mode finishes at once.
     */
    private void confirmExit() {
        if (editMode==0 || editMode==1){
            new FZDialog.Builder()
                    .setTitle(getString(R.string.exit_confirm_question))
                    .setContent(getString(R.string.sharing_confirm_content))
                    .setNegativeText(getString(R.string.share_config_continue_edit))
                    .setPositiveText(getString(R.string.share_config_quit))
                    .setPositiveColor(R.color.color_notice)
                    .setNegativeColor(R.color.colorPrimary)
                    .setCancelable(false)
                    .setNegativeListener(DialogFragment::dismiss)
                    .setPositiveListener(this::dismissDialogAndFinish)
                    .build()
                    .show(getChildFragmentManager(), "exit_confirm");
        }else{
            activity.finish();
        }

    }

    private void dismissDialogAndFinish(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        activity.finish();
    }
}

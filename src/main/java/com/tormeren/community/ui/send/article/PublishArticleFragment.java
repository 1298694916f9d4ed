/*
 * Lets a user write or edit a community article with a title, body text and a grid of images and a
 * video, then publishes it. The grid adapter's list holds the picked media and ends with an add
 * tile while fewer than six items are present; picker results come back through onActivityResult.
 * On share, the text is checked against gb2312 byte limits and still images are compressed with
 * Luban. Each local file is then uploaded to UpYun, one per handler-posted step, with the steps
 * sharing uploadIndex and contentBeans, and only after that is the article sent to the server. The
 * mode field, set from the passed-in article, picks create, update or read-only behaviour for
 * clicks, focus, submit and exit.
 */
package com.tormeren.community.ui.send.article;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.ResponseObserver;
import com.tormeren.base.util.AndroidFileUtils;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.util.Utils;
import com.tormeren.base.widget.FZDialog;
import com.tormeren.community.R;
import com.tormeren.community.ui.send.AddImgVideoAdapter;
import com.tormeren.login.MatisseImageEngine;
import com.tormeren.UserSession;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.BaseAddBean;
import com.tormeren.data.bean.ContentAddBean;
import com.tormeren.data.bean.SimpleAddBean;
import com.tormeren.analytics.EventTracker;
import com.tormeren.api.FavoriteArticleApi;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.utils.UpYunUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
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

public class PublishArticleFragment extends FZFragment {
    /**
     * Strategy the new article is published under; it is sent only in create mode.
     */
    private int strategyId;
    /**
     * Article being edited or viewed, or null when creating; its status decides the mode in
     * onViewCreated.
     */
    private ArticleBean article;
    private RecyclerView imageRecycler;
    private AddImgVideoAdapter imageAdapter;
    private EditText titleEdit, introEdit;
    private View shareButton;

    // 0 新建, 1 编辑, 2 审核中只读
    private int mode =0;
    /**
     * Title and body captured during validation. publishArticle sends these values, not the live
     * EditText contents.
     */
    private String titleText;
    private String contentText;
    /**
     * ContentAddBeans taken from the adapter in display order. They are the adapter's own objects,
     * so the url and path written during upload stay on the grid items, and a retry after a
     * failure skips files that were already uploaded.
     */
    private ArrayList<ContentAddBean> contentBeans;
    /**
     * Position in contentBeans of the file being uploaded. It is reset to 0 after compression and
     * advanced only on a successful upload or a skip.
     */
    private int uploadIndex;

    /**
     * The argument keys must match the ones onCreate reads; article may be null for a new post.
     */
    public static PublishArticleFragment newInstance(int strategyId, ArticleBean article) {
        PublishArticleFragment fragment = new PublishArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("community_send_strategy_id", strategyId);
        bundle.putParcelable("community_send_config_article", article);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_fragment_publish_article;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            strategyId = bundle.getInt("community_send_strategy_id");
            article = bundle.getParcelable("community_send_config_article");
        }
        EventTracker.getInstance().onEvent(getContext(), "社区_发帖");
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The numbers in the labels match the limits checked later: 40 Chinese characters is 80
        // gb2312 bytes, 1000 is 2000 bytes, and the grid holds six items.
        TextView label = findView(R.id.tv_label_add_title);
        label.setText(getString(R.string.community_label_publish_article_title, 40));
        label = findView(R.id.tv_label_add_content);
        label.setText(getString(R.string.community_label_publish_article_content, 1000));
        label = findView(R.id.tv_label_add_image);
        label.setText(getString(R.string.community_label_publish_article_image, 6));

        imageRecycler = findView(R.id.rv_img_video);
        imageAdapter = new AddImgVideoAdapter(null);
        // Three columns, so six items fill two rows.
        imageRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setAdapter(imageAdapter);

        // The grid starts with only the add tile. A click on any SimpleAddBean is treated as a
        // click on the add button.
        imageAdapter.addData(new SimpleAddBean());
        imageAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        imageAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

        titleEdit = findView(R.id.et_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 限制长度, 中文2个字节
                try {
                    // Text past 80 gb2312 bytes loses whole characters at its end until it fits.
                    // setText fires this watcher again, but the new text is within the limit, so
                    // the loop stops after one pass.
                    if (s.toString().getBytes("gb2312").length > 80) {
                        titleEdit.setText(Utils.cutToGb2312Bytes(s.toString(), 80));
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

        introEdit = findView(R.id.et_intro);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 限制长度, 中文2个字节
                try {
                    // Same cut as the title, with a limit of 2000 bytes (1000 Chinese
                    // characters).
                    if (s.toString().getBytes("gb2312").length > 2000) {
                        introEdit.setText(Utils.cutToGb2312Bytes(s.toString(), 2000));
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

        shareButton = findView(R.id.btn_share);
        // Debounced so a double tap can't start two submissions; the button is also disabled while
        // a submission runs.
        ClickUtils.applySingleDebouncing(shareButton, view -> onShareClick(view));

        // A hidden status makes the screen read-only: cursors are hidden, focus is refused with a
        // toast, and the share button is removed. Any other status means edit mode.
        if (article != null) {
            fillFromArticle(article);
            if (ObjectUtils.equals(article.getStatus(), "hidden")) {
                // audit mode
                mode = 2;
                titleEdit.setCursorVisible(false);
                introEdit.setCursorVisible(false);
                titleEdit.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChange(v, hasFocus));
                introEdit.setOnFocusChangeListener((v, hasFocus) -> onIntroFocusChange(v, hasFocus));
                shareButton.setVisibility(View.GONE);
            } else {
                mode = 1;
            }
        }
    }

    /**
     * Only the add tile opens the picker, and only once both storage permissions are granted; taps
     * on media items do nothing here.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mode == 2) {
            ToastUtil.showAtGravity(getString(R.string.article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        if (adapter.getData().get(position) instanceof SimpleAddBean) {
            new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean) {
                                openImagePicker();
                            } else {
                                ToastUtil.show(getString(R.string.error_no_permission_to_read_storage,
                                        getString(R.string.app_name)));
                            }
                        }
                    });
        }
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (mode == 2) {
            ToastUtil.showAtGravity(getString(R.string.article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        if (view.getId() == R.id.iv_remove) {
            // Checked before removal. If the last item is not the add tile, the grid held six
            // media items, so a tile is put back after the removal. Example: six images, remove
            // one, and five images plus the add tile remain.
            boolean not_full = imageAdapter.getData().get(imageAdapter.getData().size() - 1) instanceof SimpleAddBean;
            imageAdapter.remove(position);
            if (!not_full) {
                imageAdapter.addData(new SimpleAddBean());
                imageAdapter.notifyDataSetChanged();
            }

            // setHasFixedSize(true) stops item changes from re-measuring the RecyclerView, so a
            // layout is requested on the next frame to resize the grid when a row is dropped.
            imageRecycler.post(() -> relayoutAfterRemove());
        }
    }

    private void relayoutAfterRemove() {
        imageRecycler.requestLayout();
    }

    private void onShareClick(View view) {
        validateAndSubmit();
    }

    /**
     * Takes effect only in read-only mode, where any focus gained is dropped again with a toast.
     */
    private void onTitleFocusChange(View v, boolean hasFocus) {
        if (hasFocus && mode == 2) {
            ToastUtil.showAtGravity(getString(R.string.article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            v.clearFocus();
        }
    }

    private void onIntroFocusChange(View v, boolean hasFocus) {
        if (hasFocus && mode == 2) {
            ToastUtil.showAtGravity(getString(R.string.article_in_audit_and_readonly), Toast.LENGTH_SHORT, Gravity.CENTER);
            v.clearFocus();
        }
    }

    /**
     * Rebuilds the adapter list from the article: images first in their saved order, then the
     * video at its saved index, then the add tile if there is room.
     */
    private void fillFromArticle(ArticleBean bean) {
        if (bean == null) return;
        titleEdit.setText(bean.getTitle());
        introEdit.setText(bean.getContent());
        List<BaseAddBean> list = imageAdapter.getData();
        list.clear();
        // Walking backwards and inserting at 0 keeps the images in their original order. Example:
        // images [a, b] add b, then a in front, giving [a, b].
        for (int i = bean.getImage().size() - 1; i >= 0; --i) {
            list.add(0, bean.getImage().get(i));
       }
        if (ObjectUtils.isNotEmpty(bean.getVideo_file())) {
            ContentAddBean videoBean = new ContentAddBean();
            videoBean.url = bean.getVideo_file();
            if (ObjectUtils.isNotEmpty(bean.getVideo_img())) {
                videoBean.videoCover = bean.getVideo_img();
            }
            videoBean.video = true;
            // add throws IndexOutOfBoundsException if getVideoIndex is greater than the current
            // list size.
            list.add(bean.getVideoIndex(), videoBean);
        }
        // Six items fill the grid, so no add tile is shown then.
        if (list.size() < 6)
            list.add(new SimpleAddBean());
        imageAdapter.setNewData(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the forResult(1) call in openImagePicker.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Uris and paths come back as two parallel lists, both read at index i.
            List<Uri> list = Matisse.obtainResult(data);
            List<BaseAddBean> items = imageAdapter.getData();
            // The picker is opened only from the add tile, which sits at the end, so this drops
            // the tile. New picks are appended after the existing items and the tile is re-added
            // below if there is room.
            items.remove(items.size() - 1);  // 移除末尾的添加按钮
            List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < list.size(); ++i) {
                boolean videoWithOthers = false;
                // Missing files show a toast and are skipped. The other files in the pick
                // are still added.
                if (FileUtils.isFileExists(paths.get(i))) {
                    Uri uri = list.get(i);
                    ContentAddBean bean = new ContentAddBean();
                    bean.path = paths.get(i);
                    // A picked file counts as a video when its content type matches any video MIME
                    // type. If the fragment is detached, getContext is null and the file is
                    // treated as an image.
                    for (MimeType mimeType : MimeType.ofVideo()) {
                        if (getContext() != null && mimeType.checkType(getContext().getContentResolver(), uri)) {
                            // A video may only be picked alone. If it came with other files, the
                            // toast shows and the loop ends: files before it in the pick are kept,
                            // and the video and the files after it are dropped.
                            if (list.size() > 1) {
                                videoWithOthers = true;
                                ToastUtil.show(getString(R.string.almost_one_video));
                            }
                            bean.video = true;
                            break;
                        }
                    }
                    if (videoWithOthers) break;
                    items.add(items.size(), bean);
                } else {
                    getHandler().post(() -> showBrokenFileToast());
                }
            }
            // Example: three items already present plus two picked gives five, so the add tile
            // comes back; six gives none.
            if (items.size() < 6) {
                items.add(new SimpleAddBean());
            }
            imageAdapter.setNewData(items);
        }
    }

    private void showBrokenFileToast() {
        ToastUtil.show(getString(R.string.contains_broken_file));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the event, so the exit confirmation decides whether to leave.
        handleExit();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleExit();
        return true;
    }

    private void openImagePicker() {
        // The data size includes the add tile, hence the +1. Example: three media items plus the
        // tile give size 4, and remain is 6 - 4 + 1 = 3.
        int remain = 6 - imageAdapter.getData().size() + 1;
        boolean hasVideo = false;
        // The scan is skipped when the only item is the add tile.
        if (imageAdapter.getData().size() - 1 > 0) {
            for (BaseAddBean bean : imageAdapter.getData()) {
                if (bean instanceof ContentAddBean && ((ContentAddBean) bean).video) {
                    hasVideo = true;
                    break;
                }
            }
        }
        Set<MimeType> mimeTypes;
        // With a video already present, only images can be picked, which keeps the post to one
        // video.
        if (hasVideo) {
            mimeTypes = MimeType.ofImage();
        } else {
            mimeTypes = MimeType.ofAll();
        }

        Matisse.from(this)
                .choose(mimeTypes)
                .countable(true)
                .maxSelectable(remain)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .showSingleMediaType(hasVideo)
                .addFilter(new Filter() {
                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        if (MimeType.isVideo(item.mimeType)) {
                            if (item.duration > 300000L) {
                                return new IncapableCause(getString(R.string.community_publish_article_video_too_long, 300));
                            } else if (item.size >= 524288000L) {
                                return new IncapableCause(getString(R.string.community_publish_article_video_file_too_big));
                            }
                        } else if (MimeType.isImage(item.mimeType)) {
                            if (item.size >= 15728640L) {
                                return new IncapableCause(getString(R.string.community_publish_article_image_file_too_big));
                            }
                        }
                        return null;
                    }
                })
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new MatisseImageEngine())
                .forResult(1);

        // Same deferred relayout as after a removal, so the grid re-measures once the picker is
        // launched.
        imageRecycler.post(() -> relayoutAfterPick());
    }

    private void relayoutAfterPick() {
        imageRecycler.requestLayout();
    }

    /**
     * Checks run in order: network, non-blank title, title bytes, then body or media. The body may
     * be blank only when at least one media item is present.
     */
    private void validateAndSubmit() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show(getString(R.string.net_error_notice));
            return;
        }
        titleText = titleEdit.getText().toString();
        try {
            // The trim is used only for the emptiness check; the untrimmed title is what gets
            // sent.
            if (StringUtils.isEmpty(titleText.trim())) {
                ToastUtil.show(getString(R.string.please_input_title));
                return;
            }
            // 限制长度, 中文2个字节
            if (titleText.getBytes("gb2312").length > 80) {
                ToastUtil.show(getString(R.string.share_config_title_length, 40));
                return;
            }
            // The add tile is a SimpleAddBean and is left out here.
            contentBeans = new ArrayList<>();
            for (BaseAddBean bean : imageAdapter.getData()) {
                if (bean instanceof ContentAddBean) {
                    contentBeans.add((ContentAddBean) bean);
                }
            }
            contentText = introEdit.getText().toString();

            if (StringUtils.isEmpty(contentText.trim())) {
                // 内容为空视图片是否为空
                if (contentBeans.isEmpty()) {
                    ToastUtil.show(getString(R.string.community_publish_article_empty_content_and_image));
                    return;
                }
            } else if (contentText.getBytes("gb2312").length > 2000) {
                ToastUtil.show(getString(R.string.community_publish_article_content_too_long, 1000));
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // From here the share button stays disabled; the compression error path, the upload
        // failure path and a publish failure each enable it again.
        showLoading(getString(R.string.compressing_content), false);
        KeyboardUtils.hideSoftInput(getActivity());
        shareButton.setEnabled(false);
        compressAndUpload(contentBeans);
    }

    private void compressAndUpload(ArrayList<ContentAddBean> beans) {
        // With inJustDecodeBounds set, decodeFile only reads the image size into outWidth and
        // outHeight and builds no bitmap. One options object is reused for every image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The single emitted item starts the upload chain from index 0. An error instead hides the
        // loading dialog and re-enables the button.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> compressImages(beans, options, emitter))
                .compose(bindToLifecycle())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        uploadIndex = 0;
                        uploadNextContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        shareButton.setEnabled(true);
                    }
                });
    }

    /**
     * Compresses each local still image with Luban into the cache dir, points bean.path at the
     * result and records its pixel size. Videos, paths ending in gif, and items with no path, such
     * as ones that only carry a url, are left as they are. onNext is emitted once, after all
     * items.
     */
    private void compressImages(ArrayList<ContentAddBean> beans, BitmapFactory.Options options, ObservableEmitter<Object> emitter) throws IOException {
        for (ContentAddBean bean : beans) {
            if (!bean.video && ObjectUtils.isNotEmpty(bean.path) && !bean.path.endsWith("gif")) {
                File toFile = Luban.with(requireContext())
                        .load(bean.path)
                        .ignoreBy(1024)
                        .setTargetDir(AndroidFileUtils.getCacheDir(requireContext()).getAbsolutePath())
                        .get().get(0);
                BitmapFactory.decodeFile(toFile.getAbsolutePath(), options);
                bean.width = options.outWidth;
                bean.height = options.outHeight;
                bean.path = toFile.getAbsolutePath();
            }
        }
        emitter.onNext(new Object());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending upload steps, toasts and the delayed finish so none of them runs against a
        // destroyed fragment.
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Handles one item of contentBeans per call. It skips an item that has a url, removes one
     * whose file is gone, or starts a form upload whose callback advances uploadIndex and posts
     * the next step. Past the last item it publishes. Posting each next step to the handler,
     * instead of calling it, keeps the stack from growing with the number of items.
     */
    private void uploadNextContent() {
        if (uploadIndex >= contentBeans.size()) {
            publishArticle();
            return;
        }
        showLoading(String.format(getString(R.string.uploading_content_no_exit_), uploadIndex + 1, contentBeans.size()), false);
        // Items that already have a url, from the edited article or an earlier partial attempt,
        // need no upload.
        if (ObjectUtils.isNotEmpty(contentBeans.get(uploadIndex).url)) {
            ++uploadIndex;
            getHandler().post(() -> uploadNextContent());
            return;
        }
        // 保存路径: 年/月日/文件名
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        File file = new File(contentBeans.get(uploadIndex).path);
        // A missing local file is dropped from what is sent, so no entry without a url goes out.
        if (!file.exists()) {
            // uploadIndex is not advanced, because the removal shifts the next item into the same
            // index.
            contentBeans.remove(uploadIndex);
            getHandler().post(() -> uploadNextContent());
            return;
        }
        String username = UserSession.getInstance().getUsername();
        String suffix = FileUtils.getFileExtension(file);
        String filename = username + System.currentTimeMillis() + "." + suffix;
        String saveKey = year + "/" + month + day + "/" + filename;

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
        // Expiration is an absolute Unix time in seconds: now plus
        // DataConstant.UPYUN_SIGNATURE_SECONDS.
        paramsMap.put("expiration", String.valueOf(System.currentTimeMillis() / 1000 + DataConstant.UPYUN_SIGNATURE_SECONDS));
        paramsMap.put("content-type", "application/octet-stream");
        paramsMap.put("save-key", saveKey);
        // The file's MD5 lets the server check the bytes it receives.
        paramsMap.put("content-md5", UpYunUtils.md5(file));
        UploadEngine.getInstance().formUpload(file, paramsMap, DataConstant.UPYUN_OPERATER,
                UpYunUtils.md5(DataConstant.UPYUN_PASSWORD),  // md5码的密码
                (isSuccess, s) -> onUploadResult(isSuccess, s),
                null);
    }

    /**
     * On success the stored url is the bucket URI joined with the url field of the JSON response.
     * path is cleared so the item reads as uploaded.
     */
    private void onUploadResult(boolean isSuccess, String response) {
        if (isSuccess) {
            try {
                JSONObject json = new JSONObject(response);
                contentBeans.get(uploadIndex).url = DataConstant.UPYUN_COMMUNITY_URI + json.optString("url");
                contentBeans.get(uploadIndex).path = null;
                ++uploadIndex;
                getHandler().post(() -> uploadNextContent());
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable response fails like a failed upload; uploadIndex is not moved
                // forward.
                getHandler().post(() -> onUploadFailed());
            }
        } else {
            getHandler().post(() -> onUploadFailed());
        }
    }

    /**
     * Ends the attempt without publishing. Items uploaded so far keep their url, so the next share
     * press uploads only the rest.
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
     * The first video is taken out of contentBeans so the JSON list holds only images, and its url
     * and former index go as separate fields. With no video, no url is set and idx stays -1.
     */
    private void publishArticle() {
        int idx = -1;
        for (int i = 0; i < contentBeans.size(); ++i) {
            if (contentBeans.get(i).video) {
                idx = i;
                break;
            }
        }
        ContentAddBean bean = null;
        String video = "";
        if (idx != -1) {
            bean = contentBeans.remove(idx);  // 临时移除,为重新上传留坐标
            video = bean.url;
        }

        Observable<BaseResponse<Object>> publishApi;
        // b and index are final copies for use inside the observer below.
        ContentAddBean b = bean;
        // Edit mode updates the existing article by id, and create mode publishes under
        // strategyId. Read-only mode sends nothing; its share button is hidden anyway.
        if (mode == 1) {
            publishApi = ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class).updateArticle(article.getId(), titleText, contentText, ApiClient.getInstance().getGson().toJson(contentBeans), video, idx);
        } else if (mode == 0) {
            publishApi = ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class).publishArticle(strategyId, titleText, contentText, ApiClient.getInstance().getGson().toJson(contentBeans), video, "", idx);
        } else return;
        int index = idx;
        // The JSON was built above while the video was out of the list. onLoading(true) then puts
        // it back, so contentBeans matches the grid again for a retry.
        publishApi.compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> response) {
                        ToastUtil.showAtGravity(getString(R.string.share_success), 3000, Gravity.CENTER);
                        // The activity finishes 2.5 s later, while the 3 s toast is still showing,
                        // and returns RESULT_OK to its caller.
                        getHandler().postDelayed(() -> finishWithResult(), 2500L);
                    }

                    private void finishWithResult() {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(String reason, int code_ignore) {
                        super.onFailure(reason, code_ignore);
                        ToastUtil.showError(reason);
                        shareButton.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onLoading(boolean loading) {
                        if (loading) {
                            if (index != -1)  // 把临时移走的放回去
                                contentBeans.add(index, b);
                            showLoading(getString(R.string.uploading_article_no_exit), false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Create and edit modes ask before leaving. Because the dialog is not cancelable, it closes
     * only through its buttons: continue editing dismisses it, and quit finishes the activity.
     * Read-only mode leaves at once.
     */
    private void handleExit() {
        if (mode == 0 || mode == 1) {
            new FZDialog.Builder()
                    .setTitle(getString(R.string.exit_confirm_question))
                    .setContent(getString(R.string.sharing_confirm_content))
                    .setNegativeText(getString(R.string.share_config_continue_edit))
                    .setPositiveText(getString(R.string.share_config_quit))
                    .setPositiveColor(R.color.color_notice)
                    .setNegativeColor(R.color.colorPrimary)
                    .setCancelable(false)
                    .setNegativeListener(DialogFragment::dismiss)
                    .setPositiveListener(f -> dismissAndFinish(f))
                    .build()
                    .show(getChildFragmentManager(), "exit_confirm");
        } else {
            activity.finish();
        }
    }

    private void dismissAndFinish(DialogFragment fragment) {
        fragment.dismiss();
        activity.finish();
    }


}

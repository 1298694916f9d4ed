/*
 * Lets the user crop a chosen picture and makes the result the account avatar. onViewCreated loads
 * the path from the fragment arguments into the ClipImageLayout. The crop menu item then runs
 * cropAndUpload, which writes the clipped JPEG bytes to external storage, compresses that file
 * with Luban into getSaveDir, and form-uploads the compressed file to UpYun. A 200 code in the
 * upload reply leads to updateAvatar, which stores the full URL on the server and in UserSession
 * and returns it to the caller as the "url" extra with RESULT_OK. cutBitmap is shared with
 * onDestroy, which recycles it.
 */
package com.tormeren.login.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DataConstant;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.data.bean.CommunityImageYouPaiYunBean;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.LoginCallback;
import com.tormeren.login.R;
import com.tormeren.login.widget.ClipImageLayout;
import com.google.gson.Gson;
import com.upyun.library.common.UploadEngine;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CutImageFragment extends FZFragment {
    private ClipImageLayout clipLayout;
    /**
     * Decoded from the latest crop and held so onDestroy can recycle it.
     */
    private Bitmap cutBitmap;
    private Gson mGson;
    /**
     * Source image path from the arguments; stays null when the fragment was created without
     * arguments.
     */
    private String tempPath;

    /**
     * Stores the path under "main_cut_image_path", the key onViewCreated reads back, so the value
     * survives fragment recreation through the arguments bundle.
     */
    public static CutImageFragment newInstance(String path) {
        CutImageFragment fragment = new CutImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("main_cut_image_path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_cut_image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(getString(R.string.cut_image_title));
        Bundle arguments = getArguments();
        if (arguments != null) {
            tempPath = arguments.getString("main_cut_image_path");
        }
        clipLayout = findView(R.id.cut_layout);
        // The shared Gson is kept so the upload callback can parse the UpYun JSON reply.
        mGson = ApiClient.getInstance().getGson();

        clipLayout.loadImage(activity, tempPath);
    }

    /**
     * 裁减图片，并保存到本地，然后上传
     */
    private void cropAndUpload() {
        // The clipped bytes serve both as the decoded bitmap and as the exact contents of the
        // temporary file written below; an empty array skips straight to the too-big message.
        byte[] bitmapData = clipLayout.getClippedBytes();
        cutBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

        if (bitmapData.length > 0) {
            FileOutputStream fos = null;
            File image = null;
            try {
                // The file name carries the current millisecond time, so repeated crops write
                // separate files; each is deleted once its upload has answered.
                image = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/feizhi" + System.currentTimeMillis() + ".jpg");
                fos = new FileOutputStream(image);
                fos.write(bitmapData, 0, bitmapData.length);
                fos.flush();
            } catch (Exception e) {
                AppLog.log("裁剪后的图片保存失败");
                image = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // image is null when the cropped bytes could not be written.
            if (image != null) {
                final File cropped = image;
                // Luban skips compression for files under 100 KB (ignoreBy is in kilobytes) and,
                // through the filter, for GIF paths; onSuccess receives the file to upload, which
                // may then be the input itself.
                Luban.with(activity).load(image).ignoreBy(100)
                        .setTargetDir(getSaveDir())
                        .filter(input -> isNotGif(input))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The upload path is built in UTC+8: year, then month (Calendar
                                // months start at 0, hence +1) joined directly with the day, then
                                // the file name; month index 2 and day 5 give the middle segment
                                // "35".
                                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                                String save_key = cal.get(Calendar.YEAR) + "/" +
                                        (cal.get(Calendar.MONTH) + 1) +
                                        cal.get(Calendar.DATE) + "/" + file.getName();
                                Map<String, Object> paramsMap = new HashMap<>();
                                paramsMap.put("bucket", DataConstant.UPYUN_COMMUNITY_BUCKET);
                                // Expiration is an absolute Unix time in seconds: current
                                // milliseconds divided by 1000 plus the allowed signature
                                // lifetime.
                                paramsMap.put("expiration", String.valueOf(System.currentTimeMillis() / 1000 + DataConstant.UPYUN_SIGNATURE_SECONDS));
                                paramsMap.put("content-type",
                                        "application/octet-stream");
                                paramsMap.put("save-key", save_key);

                                // The MD5 is taken from the compressed file, the one actually
                                // sent, not from the cropped original.
                                paramsMap.put("content-md5",
                                        UpYunUtils.md5(file));
                                // The operator password is passed as its MD5 digest, computed here
                                // by UpYunUtils.
                                UploadEngine.getInstance().formUpload(file, paramsMap, DataConstant.UPYUN_OPERATER,
                                        UpYunUtils.md5(DataConstant.UPYUN_PASSWORD), (success, result) -> {
                                    // Only the cropped original is deleted here; the compressed
                                    // copy in getSaveDir stays on disk. Deletion happens before
                                    // the reply is examined, so it runs on success and failure
                                    // alike.
                                    cropped.delete();
                                    if (success) {
                                        CommunityImageYouPaiYunBean youPaiYunBean = mGson.fromJson(result,
                                                CommunityImageYouPaiYunBean.class);
                                        // Both a failed request and a reply whose code is not 200
                                        // end with the same upload-failure toast; only 200 goes on
                                        // to the profile update.
                                        if (youPaiYunBean.getCode() == 200) {
                                            // The reply's url is appended to the configured base
                                            // URI to form the address saved as the avatar.
                                            String url = DataConstant.UPYUN_COMMUNITY_URI + youPaiYunBean.getUrl();
                                            updateAvatar(url);
                                        } else {
                                            ToastUtil.show(getString(R.string.cut_image_upload_fail));
                                        }
                                    } else {
                                        ToastUtil.show(getString(R.string.cut_image_upload_fail));
                                    }
                                }, (bytesWritten, contentLength) -> {
                                    //进度
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Compression failed, so the cropped file is removed and the
                                // generic crop error is shown; no upload is attempted.
                                cropped.delete();
                                ToastUtil.show(getString(R.string.cut_image_error));
                            }
                        }).launch();
            } else {
                ToastUtil.show(getString(R.string.cut_image_error));
            }
        } else {
            ToastUtil.show(getString(R.string.cut_image_pic_too_big));
        }
    }

    /**
     * Luban's compression predicate: false for null or empty paths and for any path ending in
     * ".gif" in any letter case, e.g. "a.GIF".
     */
    private static boolean isNotGif(String file) {
        return !TextUtils.isEmpty(file) && !file.toLowerCase().endsWith(".gif");
    }

    /**
     * Runs only after a successful upload; the URL it sends is the same value later saved locally
     * and passed back, so server and session hold one address.
     */
    private void updateAvatar(String url) {
        ApiClient.getInstance().getRetrofit().create(AccountApi.class)
                .updateProfile(UserSession.getInstance().getToken(), "3", url)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        // State 0 means the server accepted the change; the local account is then
                        // updated and saved so ProfileNewActivity, which re-reads UserSession on
                        // RESULT_OK, shows the new avatar.
                        if (response.state == 0) {
                            FZUserAccount account = UserSession.getInstance().getAccount();
                            account.avatar = url;
                            UserSession.getInstance().saveAccount(account);
                            ToastUtil.show(getString(R.string.cut_image_update_success));
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            ToastUtil.show(getString(R.string.cut_image_update_fail));
                        }
                    }

                    @Override
                    public void onError(String message, int state) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoading(boolean show) {
                        // Loading UI is shown or hidden only while isAdded() is true.
                        if (isAdded()) {
                            if (show) {
                                showLoading(getString(R.string.update_nickname_name_updating), true);
                            } else {
                                hideLoading();
                            }
                        }
                    }
                });
    }

    /**
     * @return 保存目录
     */
    private String getSaveDir() {
        // Returns the directory path with a trailing slash; mkdirs creates any missing parents,
        // and its false result for an existing directory is ignored.
        String dir = Environment.getExternalStorageDirectory() + "/feizhi/image/";
        File file = new File(dir);
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        return dir;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_cut_image, menu);
    }

    /**
     * Home closes the page and the crop item starts cropAndUpload; every item, handled or not,
     * reports consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishPage();
        }
        if (itemId == R.id.menu_cut_image) {
            cropAndUpload();
        }
        return true;
    }

    /**
     * Recycles the last decoded crop; the bitmap is null if no crop was ever made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cutBitmap != null) {
            cutBitmap.recycle();
        }
    }
}

/*
 * formUpload posts the file in one request to the app's server, with each form parameter in the
 * query. operator and md5Password go unused, unlike the UpYun SDK, which signs the upload with
 * them. Progress is reported once, after the answer, as the full file length.
 */
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.tormeren.base.net.ApiClient;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the UpYun Android SDK's UploadEngine (not served): formUpload sends the file with
 * its form parameters to the upload path of the app's server (ApiClient's base URL, on this
 * machine the backend stand-in) on a worker thread, and reports on the main thread.
 */
public class UploadEngine {

    private static final UploadEngine INSTANCE = new UploadEngine();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadEngine getInstance() {
        return INSTANCE;
    }

    public void formUpload(File file, Map<String, Object> params, String operator, String md5Password,
                           UpCompleteListener completeListener, UpProgressListener progressListener) {
        new Thread(() -> {
            boolean success;
            String result;
            try {
                HttpUrl.Builder url = HttpUrl.get(ApiClient.getBaseUrl()).newBuilder()
                        .addPathSegment("upload").addPathSegment(String.valueOf(params.get("bucket")));
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
                RequestBody body = RequestBody.create(MediaType.parse(String.valueOf(params.get("content-type"))), file);
                try (Response response = client.newCall(new Request.Builder().url(url.build()).post(body).build()).execute()) {
                    success = response.isSuccessful();
                    result = response.body().string();
                }
            } catch (IOException e) {
                success = false;
                result = String.valueOf(e.getMessage());
            }
            boolean done = success;
            String answer = result;
            mainHandler.post(() -> {
                if (progressListener != null) {
                    progressListener.onRequestProgress(file.length(), file.length());
                }
                completeListener.onComplete(done, answer);
            });
        }).start();
    }
}

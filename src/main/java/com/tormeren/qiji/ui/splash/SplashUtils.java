/*
 * Builds the splash ad stream and sets the splash window to full screen. requestAdvertise chains
 * the ad request, NetSchedulers.extractData and a download step, then passes the stream to the
 * view's bindAdvertise, which deals with the outcome. It reads the context that
 * SplashPresenter.start stores, so start must run first.
 */
package com.tormeren.qiji.ui.splash;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.api.ApiService;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.data.bean.AdvertiseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The splash ad request and the full-screen window of the splash pages.
 */
public final class SplashUtils {

    private SplashUtils() {
    }

    /** Fetches the ad and downloads its picture; the view gets the ad once its picture is local. */
    public static void requestAdvertise(SplashPresenter presenter) {
        File dir = new File(presenter.getContext().getCacheDir(), "advertise");
        presenter.getView().bindAdvertise(ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .getAdvertise()
                .compose(NetSchedulers.extractData())
                .map(ad -> download(ad, dir)));
    }

    private static AdvertiseBean download(AdvertiseBean ad, File dir) throws Exception {
        // There is one file per advertise id in the cache's advertise folder, so the same ad
        // downloaded again overwrites its file.
        File file = new File(dir, "ad_" + ad.getAdvertiseId());
        dir.mkdirs();
        try (InputStream in = new URL(ad.getImage()).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // localPath is set only after the whole picture is written. A failed download throws
        // inside map, so the stream ends with an error instead of delivering the ad.
        ad.setLocalPath(file.getPath());
        return ad;
    }

    public static void setup(FragmentActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

/*
 * Loads images into views through Glide, keyed to the given host's lifecycle. One shared,
 * stateless instance serves every caller.
 */
package com.tormeren.base.image;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * 图片加载 (Glide), 请求随 host 的生命周期取消。model 可以是网址、文件、资源 id 等。
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Fragment host, ImageView imageView, Object model) {
        // Passing a Fragment ties the request to that fragment's lifecycle, not the activity's.
        Glide.with(host).load(model).into(imageView);
    }

    public void load(View host, ImageView imageView, Object model) {
        Glide.with(host).load(model).into(imageView);
    }
}

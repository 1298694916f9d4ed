package com.tormeren.qiji.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.b.g;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public class FZAppGlideModule extends AppGlideModule
{

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.b(g.class, InputStream.class, new StreamUrlLoader.Factory());
    }

    /**
     * glide 基本参数设置
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.a(RequestOptions.b(DecodeFormat.PREFER_RGB_565));
        builder.a(new GlideCacheFactory(context));
    }
}

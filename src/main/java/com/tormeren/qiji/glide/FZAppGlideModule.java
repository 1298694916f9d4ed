/*
 * Configures Glide for the app. Network URL loads go through a replacement stream loader, and
 * requests default to RGB_565 decoding and a custom disk cache.
 */
package com.tormeren.qiji.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

@GlideModule
public class FZAppGlideModule extends AppGlideModule
{

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes the existing GlideUrl-to-InputStream loaders, so URL fetches use
        // StreamUrlLoader instead.
        registry.replace(GlideUrl.class, InputStream.class, new StreamUrlLoader.Factory());
    }

    /**
     * glide 基本参数设置
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha. It is only a
        // preference for Glide.
        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565));
        builder.setDiskCache(new GlideCacheFactory(context));
    }
}

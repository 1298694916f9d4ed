package com.tormeren.qiji.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

/**
 * Glide's disk cache: a folder in the app's cache directory.
 */
public class GlideCacheFactory extends InternalCacheDiskCacheFactory {

    private static final long SIZE = 100L * 1024 * 1024;

    public GlideCacheFactory(Context context) {
        super(context, "image_cache", SIZE);
    }
}

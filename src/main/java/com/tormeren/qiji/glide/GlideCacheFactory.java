package com.tormeren.qiji.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Glide's disk cache: a folder in the app's cache directory.
 */
public class GlideCacheFactory extends DiskLruCacheFactory {

    private static final long SIZE = 100L * 1024 * 1024;

    public GlideCacheFactory(Context context) {
        super(() -> new File(context.getCacheDir(), "image_cache"), SIZE);
    }
}

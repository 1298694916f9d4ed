/*
 * A Glide model loader that fetches every GlideUrl through Glide's HttpUrlFetcher with a 15-second
 * timeout; Factory makes a new loader on each build and has nothing to release in teardown.
 */
package com.tormeren.qiji.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads an image URL as a stream over HTTP.
 */
public class StreamUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private static final int TIMEOUT_MS = 15000;

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        // The URL itself is the source key, so the same URL maps to the same cached source
        // whatever width and height are asked for.
        return new LoadData<>(url, new HttpUrlFetcher(url, TIMEOUT_MS));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Claims every GlideUrl, whatever its scheme or host.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StreamUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }
}

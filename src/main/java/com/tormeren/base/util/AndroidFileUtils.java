/*
 * Finds the app's cache directory and reads text files from assets.
 */
package com.tormeren.base.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 缓存目录和 assets 文件。
 */
public class AndroidFileUtils {

    /** 外部存储的缓存目录, 不可用时用内部缓存目录 */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is the fallback.
        return dir != null ? dir : context.getCacheDir();
    }

    /** 以 UTF-8 读出 assets 里的文件; 读不到返回 null */
    public static String readStringFromAssert(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is gathered in memory in 4096-byte chunks before it is decoded.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes actually read are written, so a short last chunk adds no stale
                // bytes from the previous read.
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file or a read error gives null; try-with-resources has already closed the
            // stream.
            return null;
        }
    }
}

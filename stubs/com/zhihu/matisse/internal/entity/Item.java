// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// one image or video of the device's media store.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;

public class Item {

    public final long id;
    public final String mimeType;
    public final Uri uri;
    /** Bytes. */
    public final long size;
    /** Milliseconds; 0 for images. */
    public final long duration;
    public final String path;

    public Item(long id, String mimeType, long size, long duration, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.path = path;
        Uri base = MimeType.isVideo(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.uri = ContentUris.withAppendedId(base, id);
    }
}

// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// the kinds of file the picker offers.
package com.zhihu.matisse;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mimeTypeName;
    private final List<String> extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = Arrays.asList(extensions);
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.range(JPEG, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.range(MPEG, AVI);
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /** The type of this mime name, or null if the picker does not offer it. */
    static MimeType of(String mimeTypeName) {
        for (MimeType type : values()) {
            if (type.mimeTypeName.equals(mimeTypeName)) {
                return type;
            }
        }
        return null;
    }

    /** Whether the file at uri is of this type, by the type its provider gives or else by its extension. */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (mimeTypeName.equals(resolver.getType(uri))) {
            return true;
        }
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // no path from this provider: the uri's own path is all there is
            }
        }
        if (path == null) {
            return false;
        }
        String name = path.toLowerCase(Locale.US);
        return extensions.contains(name.substring(name.lastIndexOf('.') + 1));
    }
}

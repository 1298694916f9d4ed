// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// loads the picker's thumbnails; the app passes its own implementation.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Shows the image or video frame at uri in imageView, about resize pixels square, with placeholder until then. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}

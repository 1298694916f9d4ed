// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// the picker's settings, ending in forResult, which opens it.
package com.zhihu.matisse;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    final Set<MimeType> mimeTypes;
    final List<Filter> filters = new ArrayList<>();
    int themeId;
    boolean countable;
    boolean capture;
    CaptureStrategy captureStrategy;
    int maxSelectable = 1;
    int gridExpectedSize;
    float thumbnailScale = 0.5f;
    int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    /** A style for the picker screen. */
    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    /** Picked files show their order (1, 2, ...) rather than a check mark. */
    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    /** The picker offers to take a photo (needs captureStrategy). */
    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * Offers to send originals. Nothing here reads the original state back, and the files go out
     * as they are, so the picker shows no switch for it.
     */
    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    /** The largest original in MB; see originalEnable. */
    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    /** Grid cells about this many pixels wide. */
    public SelectionCreator gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    /** Thumbnails at this part of a cell's size. */
    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    /** Only one kind of media in the grid: the picker shows just the types given to choose() anyway. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* for the picker. */
    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /** Opens the picker; the picked files come back to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        MatisseActivity.spec = this;
        Intent intent = new Intent(matisse.activity, MatisseActivity.class);
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode);
        } else {
            matisse.activity.startActivityForResult(intent, requestCode);
        }
    }
}

// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves:
// opens the picker (MatisseActivity) from an activity or fragment and reads back what was picked.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The result comes to activity.onActivityResult. */
    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    /** The result comes to fragment.onActivityResult. */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    /** The picker offers files of these types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The content uris of the picked files. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
        return uris != null ? uris : new ArrayList<>();
    }

    /** The paths of the picked files, in the order of obtainResult. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
        return paths != null ? paths : new ArrayList<>();
    }
}

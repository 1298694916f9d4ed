// Stand-in for AutoLayout (com.zhy.autolayout), which no registry here serves. Its layouts here
// give sizes in dp, which Android already scales to the screen; a size given in code is taken as
// dp as well, so it scales the same way.
package com.zhy.autolayout.utils;

import android.content.res.Resources;
import android.view.View;

public class AutoUtils {

    /** Fits a view inflated outside an Auto*Layout (e.g. a list row) to the screen: its dp sizes already are. */
    public static void autoSize(View view) {
    }

    /** A size for the screen's width, from a size in dp. */
    public static int getPercentWidthSize(int val) {
        return Math.round(val * Resources.getSystem().getDisplayMetrics().density);
    }
}

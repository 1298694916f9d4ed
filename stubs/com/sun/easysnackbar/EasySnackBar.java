// Stand-in for EasySnackBar (com.sun.easysnackbar), which no registry here serves: a snackbar that
// shows a view of the app's own, at the bottom or the top, over Material's Snackbar.
package com.sun.easysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class EasySnackBar {

    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Snackbar snackbar;

    private EasySnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /** Inflates the layout that the snackbar will show. */
    public static View convertToContentView(View view, int layoutId) {
        return LayoutInflater.from(view.getContext()).inflate(layoutId, null, false);
    }

    /** A snackbar in the window of view, showing contentView for duration (LENGTH_*), at the top if showOnTop. */
    public static EasySnackBar make(View view, View contentView, int duration, boolean showOnTop) {
        Snackbar snackbar = Snackbar.make(view, "", duration);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        layout.removeAllViews();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (showOnTop) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (lp instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        }
        return new EasySnackBar(snackbar);
    }

    public void show() {
        snackbar.show();
    }
}

// Part of the stand-in for EasySnackBar (com.sun.easysnackbar, see there), which no registry here
// serves: the snackbar work itself, over Material's Snackbar. It lives outside com.sun.* so that
// Robolectric loads it, like all Android code, into its sandbox.
package easysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarBridge {

    public static Object convertToContentView(Object view, int layoutId) {
        return LayoutInflater.from(((View) view).getContext()).inflate(layoutId, null, false);
    }

    public static Object make(Object view, Object contentView, int duration, boolean showOnTop) {
        Snackbar snackbar = Snackbar.make((View) view, "", duration);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        layout.removeAllViews();
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.addView((View) contentView, new ViewGroup.LayoutParams(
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
        return snackbar;
    }

    public static void show(Object snackbar) {
        ((Snackbar) snackbar).show();
    }
}

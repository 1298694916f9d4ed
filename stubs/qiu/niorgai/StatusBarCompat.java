// Stand-in for StatusBarCompat (qiu.niorgai), which no registry here serves: colours the status bar,
// lets the content draw under it, and switches its icons between light and dark.
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class StatusBarCompat {

    private static final int FULLSCREEN_LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /** A solid status bar in this colour, with the content below it. */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~FULLSCREEN_LAYOUT);
        fitContent(activity, true);
    }

    /** The content draws under the status bar, which is transparent or, if not hidden, dimmed. */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x40000000);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | FULLSCREEN_LAYOUT);
        fitContent(activity, false);
    }

    /** Dark status bar icons, for a light status bar. */
    public static void changeToLightStatusBar(Activity activity) {
        setLight(activity, true);
    }

    /** Light status bar icons again. */
    public static void cancelLightStatusBar(Activity activity) {
        setLight(activity, false);
    }

    private static void setLight(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void fitContent(Activity activity, boolean fit) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content != null ? content.getChildAt(0) : null;
        if (child != null) {
            child.setFitsSystemWindows(fit);
            child.requestApplyInsets();
        }
    }
}

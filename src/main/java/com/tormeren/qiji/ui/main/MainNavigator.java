/*
 * Static entry points that open the login, register, configuration sync and contact pages, mostly
 * through ARouter paths, and this app's page in an app market.
 */
package com.tormeren.qiji.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.login.ui.register.RegisterActivity;

/**
 * Where the account tab's entries lead.
 */
public final class MainNavigator {

    private MainNavigator() {
    }

    public static void toLogin(Context context) {
        // The path must match the target's @Route path; ARouter only finds a mismatch at runtime.
        ARouter.getInstance().build("/login/login").navigation(context);
    }

    public static void toRegister(Context context) {
        RegisterActivity.start(context);
    }

    public static void toConfigSync(Context context) {
        ARouter.getInstance().build("/device/sync_config").navigation(context);
    }

    public static void contactUs() {
        // No context is given, so ARouter starts the page from its own application context.
        ARouter.getInstance().build("/web/main")
                .withString("web_url", "http://portal.example/read.php?id=contact&hideTop=1")
                .navigation();
    }

    /** Opens this app's page in an installed app market; false when there is none. */
    public static boolean openMarket(Context context) {
        // NEW_TASK lets any context start the market page, including a non-activity one.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking first avoids ActivityNotFoundException on devices where no app handles market:
        // links.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}

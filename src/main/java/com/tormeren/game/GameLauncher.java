/*
 * Starts an installed app's launch activity by package name, or shows a toast when the package
 * manager returns no launch intent for that package.
 */
package com.tormeren.game;

import android.content.Context;
import android.content.Intent;

import com.tormeren.base.common.ToastUtil;

/**
 * 启动已安装的游戏
 */
public class GameLauncher {

    private GameLauncher() {
    }

    /** 打开包名对应游戏的启动页；未安装时提示 */
    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtil.show(context.getString(R.string.game_launch_failed));
            return;
        }
        // Lets a non-activity context start the activity, which Android otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

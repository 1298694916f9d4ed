/*
 * Initialises shared libraries once per process at application start and registers the listener
 * that turns Aria download callbacks into events.
 */
package com.tormeren.qiji;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;
import com.tormeren.data.DBManager;

/**
 * The program's application: sets up the libraries every screen relies on.
 */
public class QijiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        ARouter.init(this);
        DBManager.getInstance().init(this);
        Aria.init(this);
        // Registered after Aria.init, once here, for the life of the process.
        Aria.download(new ApkDownloadListener()).register();
    }
}

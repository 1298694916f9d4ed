package com.tormeren.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.blankj.utilcode.util.Utils;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameChannelBean_;
import com.tormeren.data.bean.MyObjectBox;

import java.util.List;

import io.objectbox.BoxStore;

/**
 * The app's ObjectBox store. The application hands over its context at start; the store file is
 * opened on first use, under the app's files directory.
 */
public class DBManager {

    private static final DBManager INSTANCE = new DBManager();

    private Context context;

    private BoxStore boxStore;

    public static DBManager getInstance() {
        return INSTANCE;
    }

    /**
     * A store opened for an earlier application object is closed: the next use opens the store of
     * this one.
     */
    public synchronized void init(Context context) {
        if (boxStore != null) {
            boxStore.close();
            boxStore = null;
        }
        this.context = context.getApplicationContext();
    }

    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context).build();
        }
        return boxStore;
    }

    /**
     * The supported channel packages whose name starts with the given package name.
     */
    public List<GameChannelBean> getGameChannelBeansWithPrefix(String packageName) {
        return getBoxStore().boxFor(GameChannelBean.class).query()
                .startsWith(GameChannelBean_.packageName, packageName).build().find();
    }

    /**
     * The installed package a config for the given game applies to: the game itself when it is
     * installed, else an installed channel build of it (a package whose name starts with it), else
     * the given name.
     */
    public static String getUserRealGame(String packageName) {
        String realGame = packageName;
        for (PackageInfo info : Utils.getApp().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(packageName)) {
                return packageName;
            }
            if (packageName != null && info.packageName.startsWith(packageName)) {
                realGame = info.packageName;
            }
        }
        return realGame;
    }
}

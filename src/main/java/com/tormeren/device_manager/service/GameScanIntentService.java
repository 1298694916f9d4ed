/*
 * Runs a background game scan when the service is started with its own action. It asks the server
 * for a game-list version and compares it with the version stored in the "sp_main" preferences.
 * When the server's version is newer, it first replaces the local channel and game catalog tables.
 * Whatever the network result, it then deletes rows for uninstalled games and updates the
 * ObjectBox game table from the installed packages. The new version is stored only after both
 * catalog lists were saved, so a failed download is attempted again on the next scan.
 */
package com.tormeren.device_manager.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tormeren.api.GameApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.ResponseObserver;
import com.tormeren.driver.DriverUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.AllGameBean_;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameVersionBean;
import com.google.gson.reflect.TypeToken;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class GameScanIntentService extends IntentService {
    /**
     * onHandleIntent reacts only to this action; an intent with any other action is ignored.
     */
    private static final String ACTION_REQUEST = "com.tormeren.device_manager.service.action.request";

    public GameScanIntentService() {
        super("GameScanIntentService");
    }

    /**
     * A RuntimeException from startService, such as the IllegalStateException the platform can
     * throw for a background start, is swallowed, so the caller gets no sign that no scan ran.
     */
    public static void enqueueScan(Context context) {
        try {
            Intent intent = new Intent(context, GameScanIntentService.class);
            intent.setAction(ACTION_REQUEST);
            context.startService(intent);
        } catch (RuntimeException ignored) {

        }
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time; a null intent does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REQUEST.equals(action)) {
                scanGames();
            }
        }
    }

    private void scanGames() {
        requestGameVersion();
    }

    /**
     * The stored version defaults to -1, so a first run fetches the lists for any server version
     * of 0 or more. For example, stored -1 and server 3 fetches; stored 3 and server 3 goes
     * straight to the scan.
     */
    private void requestGameVersion() {
        ApiClient.getInstance().getRetrofit().create(GameApi.class).getGameVersion()
                .compose(NetSchedulers.handleResponse())
                .subscribe(new ResponseObserver<BaseResponse<GameVersionBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<GameVersionBean> response) {
                        int version = response.data.gameversion;
                        int oldVersion = SPUtils.getInstance("sp_main").getInt("game_version", -1);
                        if (oldVersion < version) {
                            fetchGameLists(version);
                        } else {
                            removeUninstalledGames();
                            refreshGameDatabase();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        //如果接口调用失败，也要扫描数据
                        removeUninstalledGames();
                        refreshGameDatabase();
                    }
                });
    }

    /**
     * Both requests are zipped so the channel list and the full game list are saved together in
     * one step.
     */
    private void fetchGameLists(final int gameVersion) {
        Observable.zip(ApiClient.getInstance().getRetrofit().create(GameApi.class).getGameChannels(),
                ApiClient.getInstance().getRetrofit().create(GameApi.class).getAllGames(),
                (response, response2) -> saveFetchedLists(response, response2))
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // saveFetchedLists always returns true, so this branch runs whenever both
                        // requests and both saves finished. An exception in either goes to
                        // onError, which leaves the stored version unchanged.
                        if (aBoolean) {
                            SPUtils.getInstance("sp_main").put("game_version", gameVersion);
                            removeUninstalledGames();
                            refreshGameDatabase();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //如果接口调用失败，也要扫描数据
                        removeUninstalledGames();
                        refreshGameDatabase();
                    }
                });
    }

    private Boolean saveFetchedLists(BaseResponse<List<GameChannelBean>> channelsResponse,
                                     BaseResponse<List<AllGameBean>> gamesResponse) {
        saveGameChannels(channelsResponse.data);
        saveAllGames(gamesResponse.data);
        return true;
    }

    /**
     * Deletes every old row before storing the new list, so the table holds only the last list
     * received.
     */
    private void saveAllGames(List<AllGameBean> allGameBeans) {
        Box<AllGameBean> allGameBeanBox = DBManager.getInstance().getBoxStore().boxFor(AllGameBean.class);
        allGameBeanBox.removeAll();
        allGameBeanBox.put(allGameBeans);
    }

    /**
     * Same replace-all rule as saveAllGames, for the channel table.
     */
    private void saveGameChannels(List<GameChannelBean> channelBeans) {
        Box<GameChannelBean> channelBox = DBManager.getInstance().getBoxStore().boxFor(GameChannelBean.class);
        channelBox.removeAll();
        channelBox.put(channelBeans);
    }

    /**
     * 移除数据库中所有卸载了的
     * 游戏
     */
    private void removeUninstalledGames() {
        // A row is deleted only when its package is missing and its installed flag is true; rows
        // flagged not installed are kept.
        Box<GameBean> box = DBManager.getInstance().getBoxStore().boxFor(GameBean.class);
        List<GameBean> all = box.getAll();
        for (GameBean gameBean : all) {
            if (!AppUtils.isAppInstalled(gameBean.packageName)) {
                if (gameBean.installed) {
                    box.remove(gameBean);
                }
            }
        }
    }

    /**
     * 刷新游戏数据库
     */
    private void refreshGameDatabase() {
        // Seeds the channel table from the bundled asset when it is empty and collects the names
        // of local config files. Then, for each installed package with a channel prefix match or a
        // local config, it makes sure a GameBean row exists and copies the catalog data into it.
        final BoxStore boxStore = DBManager.getInstance().getBoxStore();
        final Box<GameBean> gameBeanBox = boxStore.boxFor(GameBean.class);
        Box<GameChannelBean> gameChannelBeanBox = boxStore.boxFor(GameChannelBean.class);
        final Box<AllGameBean> allGameBeanBox = boxStore.boxFor(AllGameBean.class);

        if (gameChannelBeanBox.count() == 0) {
            //数据库里没有数据，那么我们一次性插入
            //我们需要从本地读取assets文件然后加载数据
            try {
                // The asset holds JSON in the same response wrapper the server uses for channels.
                // On an IOException the trace is printed and the scan goes on with an empty
                // channel table.
                InputStream open = getApplication().getAssets().open("support_game");
                BufferedSource supportGameSource = Okio.buffer(Okio.source(open));
                String json = supportGameSource.readUtf8();
                open.close();
                supportGameSource.close();

                BaseResponse<List<GameChannelBean>> response = ApiClient.getInstance().getGson()
                        .fromJson(json, new TypeToken<BaseResponse<List<GameChannelBean>>>() {
                        }.getType());
                List<GameChannelBean> gameChannelBeans = response.data;
                gameChannelBeanBox.put(gameChannelBeans);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        List<String> allLocalConfigs = new ArrayList<>();
        File dir = new File(DataConstant.CONFIG_PATH);
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list((file, s) -> {
                return isLocalConfigFile(file, s);
            });
            // dir.list can return null on an I/O error, even after the exists and isDirectory
            // checks; the scan then goes on without local configs.
            for (String file : files == null ? new String[0] : files) {
                // A file named "com.example.game.local.fdg" yields "com.example.game", which is
                // then compared with installed package names.
                allLocalConfigs.add(file.replaceAll("\\.local\\.fdg", ""));
            }
        }

        List<PackageInfo> installedPackages = DriverUtils.getInstalledPackages(true);
        for (PackageInfo installedPackage : installedPackages) {
            final List<GameBean> gameBeans = gameBeanBox.query()
                    .equal(GameBean_.packageName, installedPackage.packageName)
                    .build().find();
            List<GameChannelBean> gameChannelBeansWithPrefix = DBManager.getInstance()
                    .getGameChannelBeansWithPrefix(installedPackage.packageName);
            // null2Length0 turns a null package name into "", so contains is never asked about
            // null.
            if (gameChannelBeansWithPrefix.size() > 0
                    || allLocalConfigs.contains(StringUtils.null2Length0(installedPackage.packageName))) {
                //再没有本地或者云端配置的情况下，是不支持的
                if (gameBeans.size() == 0) {
                    //不在数据库里
                    GameBean gameBean = new GameBean();
                    gameBean.packageName = installedPackage.packageName;
                    gameBean.installed = true;
                    gameBean.lastOperateTime = System.currentTimeMillis();
                    gameBeanBox.put(gameBean);
                }
                // Queried again so that a row inserted just above is included.
                final List<GameBean> gameBeans2 = gameBeanBox.query()
                        .equal(GameBean_.packageName, installedPackage.packageName)
                        .build().find();
                List<AllGameBean> allGameBeans = allGameBeanBox.query().equal(AllGameBean_.packageName,
                        installedPackage.packageName)
                        .build().find();
                // Only the first catalog row for the package is used; any further rows with the
                // same package name are ignored.
                if (allGameBeans.size() > 0) {
                    AllGameBean installedGame = allGameBeans.get(0);
                    //如果数据库里有，那么我们可以直接更新信息
                    if (gameBeans2.size() > 0) {
                        // The version compare below runs after convertGameBean, so it sees
                        // whatever versionCode that call leaves on the row. A row at 10 against
                        // catalog 12 becomes updatable; 12 against 12 does not.
                        GameBean game = gameBeans2.get(0);
                        //将已安装游戏信息转换
                        installedGame.convertGameBean(game);
                        //根据版本号判断，是否可升级
                        game.updateAble = game.versionCode < installedGame.versionCode;
                        game.installed = true;
                        gameBeanBox.put(game);
                    }
                }
            }
        }
    }

    /**
     * Filter for dir.list; it accepts a name only by its case-sensitive ".local.fdg" suffix.
     */
    private static boolean isLocalConfigFile(File file, String s) {
        return s.endsWith(".local.fdg");
    }

}

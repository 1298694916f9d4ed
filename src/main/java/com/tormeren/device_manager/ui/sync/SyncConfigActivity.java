/*
 * Lets the user pick an installed game and manage its mapping configs, both in local storage
 * through ConfigFileManager and on the server. Choosing a game reloads both lists. Local edits
 * change the in-memory configList, and saveLocal then writes it back and rebuilds the list. Server
 * calls share one pipeline in request, tied to the activity lifecycle, with failures shown as a
 * toast. The share flag from the launching intent changes what tapping an item does and lets
 * shareResult hand a chosen cloud config back to the caller.
 */
package com.tormeren.device_manager.ui.sync;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.api.ApiService;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.ResponseObserver;
import com.tormeren.base.util.RxUtils;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.device_manager.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * 配置同步（路由 "/device/sync_config"）：选一个本地游戏，管理它的本地配置（改名、上传、删除）
 * 和云端配置（下载、删除）。sync_config_share 时点选一个配置分享：本地配置先上传，
 * 再把云端配置的 id、名称、游戏名与手柄类型交回。
 */
public class SyncConfigActivity extends BaseActivity {

    private final LocalGameConfigSmallAdapter gameAdapter = new LocalGameConfigSmallAdapter();
    private LocalGameConfigAdapter localAdapter;
    private CloudGameConfigAdapter cloudAdapter;
    /**
     * Read once in onCreate before the adapters are built, since both adapters and every list item
     * take it.
     */
    private boolean share;
    /**
     * Currently selected game, null until loadGames finds one. loadLocal, loadCloud, upload,
     * download and shareResult all read it.
     */
    private LocalGameBean game;
    /**
     * In-memory copy of the selected game's local configs. loadLocal replaces it; rename, delete
     * and download change it in place; saveMapping writes it out whole.
     */
    private CFGEntityList configList = new CFGEntityList();

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity_sync_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        titleView.setText(R.string.device_sync_config);
        share = getIntent().getBooleanExtra("sync_config_share", false);
        localAdapter = new LocalGameConfigAdapter(false, share);
        cloudAdapter = new CloudGameConfigAdapter(share);
        bind(R.id.rv_games, gameAdapter, new GridLayoutManager(this, 4));
        bind(R.id.rv_local, localAdapter, new LinearLayoutManager(this));
        bind(R.id.rv_cloud, cloudAdapter, new LinearLayoutManager(this));
        // Tapping a game makes it the selection and reloads both config lists.
        gameAdapter.setOnItemClickListener((adapter, view, position) -> select(gameAdapter.getData().get(position)));
        localAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            EntitySimpleConfig config = localAdapter.getData().get(position);
            if (view.getId() == R.id.iv_rename) {
                rename(config);
            } else if (view.getId() == R.id.iv_upload_download) {
                upload(config, false);
            } else if (view.getId() == R.id.iv_delete) {
                // Removes the config by name within its own version group only, then writes and
                // reloads.
                ConfigFileManager.remove(ConfigFileManager.listOf(configList, config.getVersion()), config.getName());
                saveLocal();
            }
        });
        cloudAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            CloudConfigBean config = cloudAdapter.getData().get(position);
            if (view.getId() == R.id.iv_upload_download) {
                download(config);
            } else if (view.getId() == R.id.iv_delete) {
                request(api().deleteConfig(config.id), response -> loadCloud());
            }
        });
        localAdapter.setActionListener(new LocalGameConfigAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int pos) {
                // Uploads first; shareResult then returns the uploaded config only in share mode.
                upload(localAdapter.getData().get(pos), true);
            }

            @Override
            public void onItemChecked(int pos, boolean checked) {
            }
        });
        cloudAdapter.setActionListener(new CloudGameConfigAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int pos) {
                shareResult(cloudAdapter.getData().get(pos));
            }

            @Override
            public void onItemChecked(int pos, boolean checked) {
            }
        });
        // The extra may be absent, and then the first installed game is chosen.
        loadGames(getIntent().getStringExtra("sync_config_game_name"));
    }

    private void bind(int id, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /** 已安装的游戏；分享时先选中与攻略同名的游戏 */
    private void loadGames(String gameName) {
        List<LocalGameBean> games = new ArrayList<>();
        for (GameBean bean : DBManager.getInstance().getBoxStore().boxFor(GameBean.class)
                .query().equal(GameBean_.installed, true).build().find()) {
            LocalGameBean local = new LocalGameBean();
            local.packageName = bean.packageName;
            local.name = bean.title != null ? bean.title : bean.packageName;
            games.add(local);
            // The first game is taken as the default and replaced by any later game whose name
            // equals gameName, so the last match wins. With games A, B, C and gameName "B", the
            // loop ends on B; a null gameName never matches, so A stays.
            if (game == null || local.name.equals(gameName)) {
                game = local;
            }
        }
        gameAdapter.setNewData(games);
        // With no installed games nothing is selected and both config lists stay empty.
        if (game != null) {
            select(game);
        }
    }

    private void select(LocalGameBean selected) {
        // Flags only the chosen object, compared by identity.
        for (LocalGameBean bean : gameAdapter.getData()) {
            bean.selected = bean == selected;
        }
        game = selected;
        gameAdapter.notifyDataSetChanged();
        loadLocal();
        loadCloud();
    }

    private void loadLocal() {
        try {
            CFGEntityList list = ConfigFileManager.loadConfigList(game.packageName);
            // A null list or a read error both start from an empty list, so a later save writes
            // only what was added since.
            configList = list == null ? new CFGEntityList() : list;
        } catch (IOException e) {
            configList = new CFGEntityList();
        }
        List<EntitySimpleConfig> configs = new ArrayList<>();
        // Versions 1 to 3 are listed in that order. Each row keeps the title and version that find
        // later uses to get back to the entity.
        for (int version = 1; version <= 3; version++) {
            for (CFGEntity entity : ConfigFileManager.listOf(configList, version)) {
                EntitySimpleConfig config = new EntitySimpleConfig(entity.title, version);
                config.showSelect = share;
                configs.add(config);
            }
        }
        localAdapter.setNewData(configs);
    }

    private void saveLocal() {
        try {
            ConfigFileManager.saveMapping(configList, game.packageName);
        } catch (IOException e) {
            ToastUtil.show(getString(R.string.device_config_save_failed));
        }
        loadLocal();
    }

    private void loadCloud() {
        request(api().getCloudConfigs(game.packageName), response -> {
            // Each cloud row copies the share flag so its select control matches the mode.
            for (CloudConfigBean bean : response.data) {
                bean.showSelect = share;
            }
            cloudAdapter.setNewData(response.data);
        });
    }

    private void rename(EntitySimpleConfig config) {
        EditText input = new EditText(this);
        input.setText(config.getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_config_rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Blank names are ignored. The entity is looked up under the old name before
                    // its title changes.
                    String name = input.getText().toString().trim();
                    CFGEntity entity = find(config);
                    if (!name.isEmpty() && entity != null) {
                        entity.title = name;
                        saveLocal();
                    }
                })
                .show();
    }

    /** 上传本地配置；分享时上传后交回 */
    private void upload(EntitySimpleConfig config, boolean thenShare) {
        CFGEntity entity = find(config);
        // A row whose entity is no longer in configList is skipped silently.
        if (entity == null) {
            return;
        }
        // The whole entity is sent as JSON from the shared Gson instance, along with the game
        // package, title and version.
        String content = ApiClient.getInstance().getGson().toJson(entity);
        request(api().uploadConfig(game.packageName, entity.title, config.getVersion(), content), response -> {
            ToastUtil.show(getString(R.string.device_config_uploaded));
            if (thenShare) {
                // Hands back the config the server returned, so the caller gets a cloud id even
                // for a local config.
                shareResult(response.data);
            } else {
                loadCloud();
            }
        });
    }

    private void download(CloudConfigBean config) {
        // Fetching the file at the config's url, parsing it, storing it in configList under its
        // version and title, and writing the mapping all happen inside the callable. Any exception
        // there shows the save-failed toast, and the list is not reloaded.
        Observable.fromCallable(() -> {
            CFGEntity entity = ConfigFileManager.parse(ConfigFileManager.download(config.url), false);
            ConfigFileManager.saveConfig(configList, config.version, config.title, entity, true);
            ConfigFileManager.saveMapping(configList, game.packageName);
            return entity;
        }).compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(entity -> {
                    ToastUtil.show(getString(R.string.device_config_downloaded));
                    loadLocal();
                }, e -> ToastUtil.show(getString(R.string.device_config_save_failed)));
    }

    /**
     * Returns the first entity in the row's version group whose title matches, or null if none
     * does; with duplicate titles the first one wins.
     */
    private CFGEntity find(EntitySimpleConfig config) {
        for (CFGEntity entity : ConfigFileManager.listOf(configList, config.getVersion())) {
            if (entity.title.equals(config.getName())) {
                return entity;
            }
        }
        return null;
    }

    private void shareResult(CloudConfigBean config) {
        if (!share) {
            return;
        }
        // The id goes out as a string and the config's version serves as the controller type; then
        // the activity closes.
        setResult(RESULT_OK, new Intent()
                .putExtra("community_send_config_id", String.valueOf(config.id))
                .putExtra("community_send_config_name", config.title)
                .putExtra("community_send_game_name", game.name)
                .putExtra("community_send_game_pad_type", config.version));
        finish();
    }

    private static ApiService api() {
        // Builds a fresh ApiService on every call.
        return ApiClient.getInstance().getRetrofit().create(ApiService.class);
    }

    private interface Success<T> {
        void accept(T value);
    }

    /**
     * Shared pipeline for server calls. bindToLifecycle ends the subscription with the activity's
     * lifecycle, success goes to the given callback, and failures show the server message as a
     * toast.
     */
    private <T> void request(Observable<BaseResponse<T>> call, Success<BaseResponse<T>> success) {
        call.compose(NetSchedulers.commonTransformer())
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<T>>() {
                    @Override
                    public void onSuccess(BaseResponse<T> response) {
                        success.accept(response);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        ToastUtil.show(msg);
                    }
                });
    }
}

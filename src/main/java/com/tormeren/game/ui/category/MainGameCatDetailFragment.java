/*
 * Lists the games of one category, fetched by the id of the category in the arguments, and gives
 * each row a button to download, pause, resume, install, update or open its game. The button state
 * comes from statusOf, which prefers the states map and otherwise compares version codes and looks
 * for a cached APK. download registers an OkHttp call with a DOWNLOADING state and streams the
 * body to a .tmp file, renamed when complete. Callbacks post finished through getHandler(), which
 * clears both maps only if that call is still the registered one, so a paused download keeps
 * PAUSE.
 */
package com.tormeren.game.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.api.GameApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.image.ImageLoader;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.game.GameLauncher;
import com.tormeren.game.R;
import com.tormeren.game.view.DownloadStatusButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 游戏类目下的游戏列表：每个游戏可下载（可暂停、继续）、安装、升级和打开。
 * 安装包下载到缓存目录 games/&lt;包名&gt;.apk。
 */
public class MainGameCatDetailFragment extends FZFragment {

    private static final String ARG_GAME_CAT = "game_cat_bean";

    /**
     * One client for all of this fragment's downloads; onDestroy cancels its calls that are still
     * registered.
     */
    private final OkHttpClient client = new OkHttpClient();
    /** 正在下载的游戏，按包名 */
    private final Map<String, Call> downloads = new HashMap<>();
    /** 下载中或已暂停的游戏的状态，按包名 */
    private final Map<String, Integer> states = new HashMap<>();
    private final GameAdapter adapter = new GameAdapter();

    /**
     * Stores the category in the arguments so it survives fragment recreation; onViewCreated reads
     * it back under the same key.
     */
    public static MainGameCatDetailFragment newInstance(GameCatEntity gameCat) {
        MainGameCatDetailFragment fragment = new MainGameCatDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME_CAT, gameCat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_fragment_cat_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = findView(R.id.rv_games);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Precondition: the fragment was made through newInstance; otherwise getArguments() or the
        // cast gives null and gameCat.id throws.
        GameCatEntity gameCat = (GameCatEntity) getArguments().getSerializable(ARG_GAME_CAT);
        // Fetches the category's games, unwraps the response data, works on the IO scheduler and
        // delivers on the main thread. bindToLifecycle disposes the request when the fragment
        // ends. A failure only shows a toast, so on the first load the list stays empty.
        ApiClient.getInstance().getRetrofit().create(GameApi.class).getGamesInCat(gameCat.id)
                .compose(NetSchedulers.extractData())
                .subscribeOn(NetSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(page -> adapter.setNewData(page.list),
                        e -> ToastUtil.show(getString(R.string.net_error_notice)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从安装页回来时刷新安装状态
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancelled calls report through onFailure, so finished still runs later for them; finished
     * checks isAdded before getString for that reason.
     */
    @Override
    public void onDestroy() {
        for (Call call : downloads.values()) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Path cacheDir/games/<package>.apk, e.g. com.a.b gives cacheDir/games/com.a.b.apk; download
     * writes to this path plus .tmp first.
     */
    private File apkFile(GameBean game) {
        return new File(new File(activity.getCacheDir(), "games"), game.packageName + ".apk");
    }

    /**
     * Order of checks: a state in the map (DOWNLOADING or PAUSE) wins; then an installed version
     * code >= game.versionCode gives SUCCESS; then an existing APK gives AGAIN_INSTALL; otherwise
     * AGAIN_UPDATE if an older version is installed, else UNDOWNLOADED. Example: installed 3,
     * offered 5, no APK gives AGAIN_UPDATE; the same with the APK cached gives AGAIN_INSTALL.
     */
    private int statusOf(GameBean game) {
        Integer state = states.get(game.packageName);
        if (state != null) {
            return state;
        }
        boolean installed = AppUtils.isAppInstalled(game.packageName);
        if (installed && AppUtils.getAppVersionCode(game.packageName) >= game.versionCode) {
            return DownloadStatusButton.SUCCESS;
        }
        if (apkFile(game).exists()) {
            return DownloadStatusButton.AGAIN_INSTALL;
        }
        return installed ? DownloadStatusButton.AGAIN_UPDATE : DownloadStatusButton.UNDOWNLOADED;
    }

    /** 从头下载安装包，先写到 .tmp，完整后改名 */
    private void download(GameBean game) {
        File apk = apkFile(game);
        File tmp = new File(apk.getPath() + ".tmp");
        // Request.Builder.url throws on a malformed or null link, before anything is registered in
        // the maps.
        Call call = client.newCall(new Request.Builder().url(game.link).build());
        // Registering before enqueue lets finished tell this call from a later one for the same
        // package; a new download replaces the entry, so only the newest call's result changes the
        // state.
        downloads.put(game.packageName, call);
        states.put(game.packageName, DownloadStatusButton.DOWNLOADING);
        adapter.notifyDataSetChanged();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Network failure or cancellation; the result goes through the handler so the maps
                // and adapter are changed only in finished.
                getHandler().post(() -> finished(game, c, false));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // A non-2xx body is still written to .tmp, but ok stays false, so the rename is
                // skipped and no APK appears at the final path.
                boolean ok = response.isSuccessful();
                // Creates cache/games on first use; if the folder can't be made, opening tmp
                // throws the IOException below, which sets ok false.
                apk.getParentFile().mkdirs();
                try (BufferedSink sink = Okio.buffer(Okio.sink(tmp))) {
                    // A pause cancels the call, which makes this read throw, so ok becomes false.
                    sink.writeAll(response.body().source());
                } catch (IOException e) {
                    ok = false;
                } finally {
                    // Closed in every case so the connection is released.
                    response.close();
                }
                // Renaming only after a full write means statusOf's exists() check sees the APK
                // only once it is complete; renameTo returning false also counts as failure.
                boolean done = ok && tmp.renameTo(apk);
                getHandler().post(() -> finished(game, c, done));
            }
        });
    }

    private void finished(GameBean game, Call call, boolean ok) {
        // 已暂停的下载不再改状态
        if (downloads.get(game.packageName) != call) {
            return;
        }
        downloads.remove(game.packageName);
        states.remove(game.packageName);
        // isAdded guards getString, which needs an attached fragment; failures of calls cancelled
        // in onDestroy arrive here.
        if (!ok && isAdded()) {
            ToastUtil.show(getString(R.string.game_download_failed));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removing the call before cancelling makes finished ignore its failure, so the PAUSE state
     * set here is kept; a later onContinue starts a new download from the first byte and
     * overwrites .tmp.
     */
    private void pause(GameBean game) {
        Call call = downloads.remove(game.packageName);
        if (call != null) {
            call.cancel();
        }
        states.put(game.packageName, DownloadStatusButton.PAUSE);
    }

    /**
     * Every bind reads statusOf afresh and sets a new listener holding that row's game, so
     * notifyDataSetChanged is how state changes reach the buttons.
     */
    private class GameAdapter extends BaseQuickAdapter<GameBean, BaseViewHolder> {

        GameAdapter() {
            // No data until the category request calls setNewData.
            super(R.layout.game_item_game, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, GameBean game) {
            helper.setText(R.id.tv_title, game.title)
                    .setText(R.id.tv_size, game.size);
            ImageView icon = helper.getView(R.id.iv_icon);
            ImageLoader.getInstance().load(MainGameCatDetailFragment.this, icon, game.thumb);
            DownloadStatusButton button = helper.getView(R.id.btn_download);
            button.setStatus(statusOf(game));
            button.setOnOperateListener(new DownloadStatusButton.OperateListener() {
                @Override
                public void onDownload() {
                    download(game);
                }

                @Override
                public void onPause() {
                    pause(game);
                }

                @Override
                public void onOpen() {
                    GameLauncher.launch(activity, game.packageName);
                }

                @Override
                public void onInstall() {
                    // statusOf reports AGAIN_INSTALL only when this cached file exists.
                    AppUtils.installApp(apkFile(game));
                }

                @Override
                public void onContinue() {
                    // Resuming restarts the whole download; no byte range is requested.
                    download(game);
                }

                @Override
                public void onUpdate() {
                    // An update downloads game.link again to the same cache path.
                    download(game);
                }
            });
        }
    }
}

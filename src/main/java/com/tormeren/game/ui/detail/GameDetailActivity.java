/*
 * Shows one game fetched by the "gameId" intent extra and, when the game has a category id, makes
 * the category text open that category's game list. The request runs on the IO scheduler, returns
 * on the main thread and is bound to the activity's lifecycle; a failure only shows a toast and
 * leaves the views unfilled.
 */
package com.tormeren.game.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tormeren.api.GameApi;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.image.ImageLoader;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.game.R;
import com.tormeren.game.ui.game_cat_detail.GameCatDetailActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 游戏详情：按 extra "gameId" 从服务器读取游戏，显示图标、名称、类目、大小和介绍；点类目打开该类目的游戏
 */
@Route(path = "/game/detail")
public class GameDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.game_activity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        // getStringExtra returns null when the extra is missing, and that null goes straight to
        // getGameDetail.
        ApiClient.getInstance().getRetrofit().create(GameApi.class).getGameDetail(getIntent().getStringExtra("gameId"))
                .compose(NetSchedulers.extractData())
                .subscribeOn(NetSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::showGame, e -> ToastUtil.show(getString(R.string.net_error_notice)));
    }

    private void showGame(GameBean game) {
        titleView.setText(game.title);
        ImageView icon = findViewById(R.id.iv_icon);
        ImageLoader.getInstance().load(icon, icon, game.thumb);
        TextView category = findViewById(R.id.tv_category);
        // Several categories are joined with spaces, e.g. [RPG, Action] shows "RPG Action"; a null
        // list shows empty text.
        category.setText(game.category == null ? "" : TextUtils.join(" ", game.category));
        // Without cateid the text is not clickable. openCategory reads category.get(0), so it
        // relies on a non-empty category list whenever cateid is set.
        if (game.cateid != null) {
            category.setOnClickListener(v -> openCategory(game));
        }
        ((TextView) findViewById(R.id.tv_size)).setText(game.size);
        ((TextView) findViewById(R.id.tv_description)).setText(game.description);
    }

    /** 类目: 打开该类目的游戏列表 */
    private void openCategory(GameBean game) {
        GameCatEntity gameCat = new GameCatEntity();
        gameCat.id = game.cateid;
        // Only the first category name becomes the list's title.
        gameCat.title = game.category.get(0);
        // The extra key is the same string MainGameCatDetailFragment uses as its argument key.
        startActivity(new Intent(this, GameCatDetailActivity.class).putExtra("game_cat_bean", gameCat));
    }
}

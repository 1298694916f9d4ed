/*
 * Shows one game category: the category object arrives in the launching intent, titles the
 * toolbar, and is passed to a detail fragment placed in the container. The fragment is added only
 * when none with its tag exists yet.
 */
package com.tormeren.game.ui.game_cat_detail;

import android.os.Bundle;
import android.view.MenuItem;

import com.tormeren.base.common.BaseActivity;
import com.tormeren.base.util.ActivityFragmentUtils;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.game.R;
import com.tormeren.game.ui.category.MainGameCatDetailFragment;

/**
 * 游戏类目详情
 */
public class GameCatDetailActivity extends BaseActivity {

    private GameCatEntity gameCat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this extra, or gameCat stays null and the title line below throws
        // a NullPointerException.
        gameCat = (GameCatEntity) getIntent().getSerializableExtra("game_cat_bean");
        initToolbar();
        titleView.setText(gameCat.title);
        // After recreation the fragment manager restores the earlier fragment under this tag, so
        // the check stops a second copy being stacked in the container.
        if (findFragmentByTag(MainGameCatDetailFragment.class.getSimpleName()) == null) {
            MainGameCatDetailFragment fragment = MainGameCatDetailFragment.newInstance(gameCat);
            ActivityFragmentUtils.addFragment(getSupportFragmentManager(), fragment,
                    MainGameCatDetailFragment.class.getSimpleName(), R.id.fl_container);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        // Returns true for every item, so other menu items are consumed here without any action.
        return true;
    }
}

/*
 * Builds or reuses a SendConfigFragment and places it in the activity's single container. The
 * extras carry the config id, strategy id, game pad type, game name, config name, a config article
 * and the game package name.
 */
package com.tormeren.community.ui.send.config;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.FragmentUtils;
import com.tormeren.base.common.BaseActivity;
import com.tormeren.community.R;

/** Hosts SendConfigFragment for the route the section screen's config flow opens. */
@Route(path = "/community/share_config")
public class SendConfigActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment already found under the class's simple name is reused; only when none is
        // found is a new one built from the intent.
        Fragment fragment = findFragmentByTag(SendConfigFragment.class.getSimpleName());
        if (fragment == null) {
            Intent intent = getIntent();
            // Missing int extras default to 0, and missing strings and the article come through as
            // null.
            fragment = SendConfigFragment.newInstance(intent.getStringExtra("community_send_config_id"),
                    intent.getIntExtra("community_send_strategy_id", 0),
                    intent.getIntExtra("community_send_game_pad_type", 0),
                    intent.getStringExtra("community_send_game_name"),
                    intent.getStringExtra("community_send_config_name"),
                    intent.getParcelableExtra("community_send_config_article"),
                    intent.getStringExtra("community_send_game_package_name"));
        }
        // Runs in both cases, so a reused fragment and a new one end up in fl_container alike.
        FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.fl_container);
    }
}

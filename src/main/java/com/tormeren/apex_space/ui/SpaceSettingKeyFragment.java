/*
 * Offers two setting modes as clickable rows, and each row opens SpaceHomeNoLineSettingActivity
 * with a different "type" extra and request code. Only a successful return from the first mode
 * closes this page. The toolbar home item also closes it.
 */
package com.tormeren.apex_space.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.tormeren.base.common.FZFragment;
import com.tormeren.device_manager.R;

public class SpaceSettingKeyFragment extends FZFragment {

    public static SpaceSettingKeyFragment newInstance() {
        return new SpaceSettingKeyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.space_layout_fragment_setting_key;
    }

    private View modeOneView, modeTwoView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.space_setting_key_title);
        modeOneView = findView(R.id.al_mode_1);
        modeTwoView = findView(R.id.al_mode_2);
        setupClickListeners();
    }

    private void setupClickListeners() {
        modeOneView.setOnClickListener(this::launchSettingType3);
        modeTwoView.setOnClickListener(this::launchSettingType1);
    }

    /**
     * The first row sends type 3 under request code 100, the only request code that
     * onActivityResult acts on.
     */
    private void launchSettingType3(View view) {
        Intent intent = new Intent(activity, SpaceHomeNoLineSettingActivity.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 100);
    }

    /**
     * The second row sends type 1 under request code 200, so its result never closes this page.
     */
    private void launchSettingType1(View view) {
        Intent intent = new Intent(activity, SpaceHomeNoLineSettingActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the page only for request 100 with RESULT_OK; a cancel or any request-200 result
        // leaves it open.
        if (requestCode != 100 || resultCode != Activity.RESULT_OK) {
            return;
        }
        finishPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        // Returns true for every item, so items other than home are marked handled without doing
        // anything.
        return true;
    }
}

/*
 * Same key test screen as its parent, only with its own title from getTitle.
 */
package com.tormeren.device_manager.ui.mapping_test;

import com.tormeren.device_manager.R;

/**
 * Stinger（yc、fc）的按键测试。
 */
public class StingerTestFragment extends KeyMappingTestFragment {

    public static StingerTestFragment newInstance() {
        return new StingerTestFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.device_stinger_test;
    }
}

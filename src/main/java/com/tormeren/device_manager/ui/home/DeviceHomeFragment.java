/*
 * Device tab of the home screen: it keeps a DeviceInfoView in step with the controller's state and
 * opens the Apex space screen or a game picker. The card is first filled from DeviceManager when
 * the view is created. After that, EventBus events update it on the main thread, and every resume
 * refreshes it again. The game picker lists installed games from the local database, each tagged
 * with whether it already has a saved config.
 */
package com.tormeren.device_manager.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormeren.apex_space.ui.SpaceHomeActivity;
import com.tormeren.base.common.FZFragment;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.data.DBManager;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.data.event.BluetoothConnectStateEvent;
import com.tormeren.data.event.DriverConnectEvent;
import com.tormeren.data.event.DriverNeedUpdate;
import com.tormeren.device.DeviceManager;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.home.device.DeviceInfoView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 首页的设备页：手柄状态卡片、Apex 空间入口、选择本地游戏。
 */
public class DeviceHomeFragment extends FZFragment {

    /**
     * Set in onViewCreated; the resume and event handlers all write to it.
     */
    private DeviceInfoView deviceInfoView;

    @Override
    protected int getLayoutId() {
        return R.layout.device_fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceInfoView = findView(R.id.device_info_view);
        deviceInfoView.showDeviceInfo(DeviceManager.getInstance().getDeviceInfo());
        findView(R.id.btn_apex_space).setOnClickListener(v -> startActivity(
                new Intent(activity, SpaceHomeActivity.class)));
        findView(R.id.btn_add_game).setOnClickListener(v -> showGameSelect());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 蓝牙可能在别的页面被打开或关闭
        deviceInfoView.refreshDeviceInfo();
    }

    /**
     * Sticky, so the last connection-state event posted before subscribing is delivered too, and
     * the card does not wait for the next change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BluetoothConnectStateEvent event) {
        deviceInfoView.showDeviceInfo(event.getDeviceInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DriverConnectEvent event) {
        deviceInfoView.updateViewByDriverState(event);
    }

    /**
     * Not sticky: only reactivation requests posted while subscribed reach the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DriverNeedUpdate event) {
        deviceInfoView.showDriverNeedReactive();
    }

    /** 已安装的游戏（游戏列表同步写入），已有本地配置的为类型 2 */
    private void showGameSelect() {
        ArrayList<LocalGameBean> games = new ArrayList<>();
        for (GameBean game : DBManager.getInstance().getBoxStore().boxFor(GameBean.class)
                .query().equal(GameBean_.installed, true).build().find()) {
            LocalGameBean bean = new LocalGameBean();
            bean.packageName = game.packageName;
            // A game with no title falls back to its package name, so every cell has a label.
            bean.name = game.title != null ? game.title : game.packageName;
            try {
                // Type 1 means no local config and type 2 means one exists, matching the viewType
                // of the two grid providers. A read error counts as no config.
                bean.type = ConfigFileManager.loadConfigList(game.packageName) == null ? 1 : 2;
            } catch (IOException e) {
                bean.type = 1;
            }
            games.add(bean);
        }
        GameSelectBottomSheetDialog.newInstance(games).show(getChildFragmentManager(), "game_select");
    }
}

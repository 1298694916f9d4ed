/*
 * Shows the firmware available for one device and lets the user start an upgrade to the newest
 * build. Device details arrive as fragment arguments from newInstance and are read back in
 * onViewCreated, which then calls requestFirmwareList. The server's list is kept whole in
 * firmwareList for the history screen, while the adapter shows only its first entry, treated as
 * the latest. The upgrade button downloads that entry's file on an IO thread and hands the bean,
 * with the file attached, to FirmwareUpdateActivity. Loading, empty and error placeholders take
 * turns as the list's empty view, and tapping the empty or error one repeats the request.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.DeviceConfig;
import com.tormeren.api.ApiService;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.ResponseObserver;
import com.tormeren.base.util.RxUtils;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.driver.DriverUtils;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.adapter.FirmwareInfoAdapter;
import com.tormeren.device_manager.view.CommonDialog;
import com.tormeren.analytics.AnalyticsTracker;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 固件匹配界面
 */

public class FirmwareMatchFragment extends FZFragment {
    private FirmwareInfoAdapter adapter;
    /**
     * Full list from the last successful request, with index 0 taken as the newest; it is cleared
     * and refilled on each success and passed whole to the history screen.
     */
    private ArrayList<FirmwareInfoBean> firmwareList = new ArrayList<>();
    private String deviceName,deviceAddress,deviceCode,firmwareVersion;
    private Button upgradeButton;
    private CommonDialog dialog;
    private boolean supportT;
    private boolean forceNewest;
    private View upgradeLayout, loadingView, emptyView, errorView;
    /**
     * Packs the six values under the same keys that onViewCreated reads back, so a key changed
     * here must be changed there too.
     */
    public static FirmwareMatchFragment newInstance(String deviceName, String deviceAddress, String deviceCode, String firmwareVersion, boolean supportT, boolean forceNewest) {

        Bundle args = new Bundle();
        args.putString("device_name",deviceName);
        args.putString("device_address",deviceAddress);
        args.putString("key_device_code",deviceCode);
        args.putString("firmware_version",firmwareVersion);
        args.putBoolean("key_support_t",supportT);
        args.putBoolean("firmware_force_newest",forceNewest);
        FirmwareMatchFragment fragment = new FirmwareMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_match;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.start_upgrade);
        Bundle bundle = getArguments();
        if (bundle != null){
            deviceName = bundle.getString("device_name");
            deviceAddress = bundle.getString("device_address");
            deviceCode = bundle.getString("key_device_code");
            firmwareVersion = bundle.getString("firmware_version");
            supportT = bundle.getBoolean("key_support_t",false);
            forceNewest = bundle.getBoolean("firmware_force_newest",false);
            // A null or empty device code routes to the DFU scan screen with the remaining values
            // and closes the host activity; the rest of this method still runs afterwards.
            if (TextUtils.isEmpty(deviceCode)){
               ARouter.getInstance().build("/device/dfu_scan")
                        .withString("key_device_code", deviceCode)
                        .withString("firmware_version", firmwareVersion)
                        .withBoolean("key_support_t",supportT)
                        .withBoolean("firmware_force_newest",forceNewest)
                        .navigation(getActivity());
                activity.finish();
            }
        }else {
            // Without arguments there is no device to match against, so the host activity is
            // closed.
            activity.finish();
        }
        ImageView ivDeviceSample = findView(R.id.iv_device_sample);
        TextView tvDeviceName = findView(R.id.tv_device_name);
        TextView tvFirmwareVersion = findView(R.id.tv_firmware_version);
        RecyclerView recyclerView = findView(R.id.rv_content);
        upgradeButton = findView(R.id.btn_star_update);
        TextView tvHistory = findView(R.id.tv_history_version);
        upgradeLayout = findView(R.id.ll_upgrade);
        adapter =new FirmwareInfoAdapter(false);
        // The three placeholders are inflated against the list's parent without being attached;
        // requestFirmwareList swaps them in as the adapter's empty view.
        loadingView =getLayoutInflater().inflate(R.layout.base_layout_view_placeholder_loading,(ViewGroup) recyclerView.getParent(),false);
        emptyView = getLayoutInflater().inflate(R.layout.base_layout_view_placehoder_empty,(ViewGroup) recyclerView.getParent(),false);
        errorView = getLayoutInflater().inflate(R.layout.base_layout_view_placehoder_error,(ViewGroup) recyclerView.getParent(),false);
        errorView.setOnClickListener(this::onErrorRetry);
        emptyView.setOnClickListener(this::onEmptyRetry);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        upgradeButton.setOnClickListener(this::onUpgradeClick);

        // When the newest version is forced, the history entry point is hidden, so no older build
        // can be picked from here.
        tvHistory.setVisibility(forceNewest ? View.GONE : View.VISIBLE);
        tvHistory.setOnClickListener(this::onHistoryClick);
        ivDeviceSample.setImageResource(DeviceConfig.getDeviceImage(deviceCode));
        tvDeviceName.setText(DeviceConfig.getDeviceName(deviceCode));
        // Example: "1.2.3" shows as "V1.2.3", while a null or empty version shows "--".
        String content = StringUtils.isEmpty(firmwareVersion) ? "--" : "V" + firmwareVersion;
        tvFirmwareVersion.setText(String.format("%s%s", getString(R.string.current_firmware_version), content));

        requestFirmwareList();
    }

    private void onErrorRetry(View view) {
        requestFirmwareList();
    }

    private void onEmptyRetry(View view) {
        requestFirmwareList();
    }

    /**
     * The adapter only ever holds the newest firmware, so position is 0 here; the tapped bean is
     * sent to the update screen without a downloaded file.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        FirmwareInfoBean firmwareInfo = (FirmwareInfoBean) adapter.getData().get(position);
        FirmwareUpdateActivity.start(activity,firmwareInfo,deviceName,deviceAddress,firmwareVersion,supportT);
    }

    /**
     * Disables the button and shows progress first, so repeated taps cannot queue a second
     * download; resetUpgradeButton restores it when the download ends either way.
     */
    private void onUpgradeClick(View view) {
        AnalyticsTracker.getInstance().onEvent(getContext(),"Module_Upgrade_ClickUpgrade");
        upgradeButton.setEnabled(false);
        upgradeButton.setText(R.string.update_immediately_ing);
        showLoading(getString(R.string.firmware_downloading), false);
        getHandler().postDelayed(this::downloadFirstFirmware, 300);
    }

    /**
     * Relies on firmwareList being non-empty: the button sits inside upgradeLayout, which only
     * becomes visible after a non-empty list has been stored.
     */
    private void downloadFirstFirmware() {
        downloadFirmware(firmwareList.get(0));
    }

    private void onHistoryClick(View view) {
        // Does nothing until a list has loaded.
        if (firmwareList.size() > 0){
            FirmwareHistoryActivity.launch(activity,deviceName,deviceAddress,firmwareList,firmwareVersion,supportT);
        }
    }

    private void resetUpgradeButton() {
        upgradeButton.setEnabled(true);
        upgradeButton.setText(R.string.update_immediately);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the loading placeholder, then fetches the list for deviceCode; results arrive on the
     * main thread and the call is bound to this fragment's lifecycle.
     */
    private void requestFirmwareList() {
        adapter.setEmptyView(loadingView);
        NetClient.getInstance().getRetrofit().create(ApiService.class)
                .getFirmwareList(deviceCode)
                .compose(NetSchedulers.commonTransformer())
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<FirmwareInfoBean>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<FirmwareInfoBean>> response) {
                        // A null or empty list shows the empty placeholder and hides the upgrade
                        // area, so downloadFirstFirmware cannot be reached without an item.
                        if (response.data == null || response.data.size() <= 0) {
                          adapter.setEmptyView(emptyView);
                            upgradeLayout.setVisibility(View.GONE);
                            return;
                        }
                        showFirmwareList(response);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Any failure shows the error placeholder and hides the upgrade area.
                        adapter.setEmptyView(errorView);
                        upgradeLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Assumes response.data is non-empty, which onSuccess checks before calling.
     */
    private void showFirmwareList(BaseResponse<List<FirmwareInfoBean>> response) {
        firmwareList.clear();
        firmwareList.addAll(response.data);
        List<FirmwareInfoBean> datas = new ArrayList<FirmwareInfoBean>();
        datas.add(response.data.get(0));
        adapter.setNewData(datas);
        upgradeLayout.setVisibility(View.VISIBLE);
        //取最新固件的版本号（去掉前缀V）
        String[] split = response.data.get(0).version.split("V");
        // Keeps the last piece after splitting on V: "V2.1.0" splits into "" and "2.1.0", giving
        // "2.1.0", while "2.1.0" with no V stays whole.
        String version = split[split.length-1];
        //当前固件版本不为空，且与最新版本一样或者不用升级，升级按钮置灰
        if (!StringUtils.isEmpty(firmwareVersion) &&
                ( version.equals(firmwareVersion) || DriverUtils.isOlderVersion(version, firmwareVersion)) ) {
            upgradeButton.setEnabled(false);
            upgradeButton.setText(R.string.current_is_new);
            upgradeButton.setBackgroundResource(R.drawable.bg_button_state_gray);
        }
    }

    private void downloadFirmware(FirmwareInfoBean firmwareInfo) {
        // The download runs on an IO thread, and its File result is delivered on the main thread.
        Single.fromCallable(() -> ConfigFileManager.download(firmwareInfo.url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SingleObserver<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaces the message shown by onUpgradeClick with the download-specific
                        // one.
                        showLoading(getString(R.string.downloading_firmware), false);
                    }

                    @Override
                    public void onSuccess(File file) { // 下载完成
                        // The button is restored before leaving, so it is usable again if the user
                        // comes back to this screen.
                        resetUpgradeButton();
                        try {
                            // The downloaded file travels on the same bean that is handed to the
                            // update screen.
                            firmwareInfo.file = file;
                            FirmwareUpdateActivity.start(activity, firmwareInfo, deviceName, deviceAddress, firmwareVersion, supportT);
                            hideLoading();
                        } catch (Exception e) {
                            // 跳转升级界面失败
                            hideLoading();
                            resetUpgradeButton();
                            ToastUtil.show(getString(R.string.tips_frimware_download_err_try));
                            hideLoading();
                        }

                    }

                    @Override
                    public void onError(Throwable e) { // 下载失败
                        // Clears the progress, restores the button and asks the user to try again;
                        // firmwareList is kept, so the next tap retries the same first entry.
                        hideLoading();
                        resetUpgradeButton();
                        ToastUtil.show(getString(R.string.tips_frimware_download_err_try));
                        hideLoading();
                    }
                });
    }
}

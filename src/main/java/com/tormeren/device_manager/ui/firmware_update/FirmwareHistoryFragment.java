/*
 * Lists the firmware entries passed in its arguments. Tapping a row's child view downloads that
 * firmware on an io thread, showing a loading dialog meanwhile. On success it opens
 * FirmwareUpdateActivity with the downloaded file attached to the bean. The tapped button's text
 * moves from downloading to upgrade, or to retry on failure, and the download chain is composed
 * with bindToLifecycle.
 */
package com.tormeren.device_manager.ui.firmware_update;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tormeren.base.common.FZFragment;
import com.tormeren.config.ConfigFileManager;
import com.tormeren.analytics.AnalyticsTracker;
import com.tormeren.data.bean.FirmwareInfoBean;
import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.firmware_update.adapter.FirmwareInfoAdapter;
import com.tormeren.device_manager.view.LoadingDialog;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class FirmwareHistoryFragment extends FZFragment {

    /**
     * The argument keys mirror the intent extras of FirmwareHistoryActivity and are read back in
     * onViewCreated.
     */
    public static FirmwareHistoryFragment newInstance(String name, String address,
                                                      ArrayList<FirmwareInfoBean> list,
                                                      String firmwareVersion, boolean supportT) {
        FirmwareHistoryFragment fragment = new FirmwareHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        bundle.putString("device_address", address);
        bundle.putSerializable("list", list);
        bundle.putString("firmware_version", firmwareVersion);
        bundle.putBoolean("key_support_t", supportT);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled once from the arguments in onViewCreated and handed to the adapter as its data list.
     */
    private ArrayList<FirmwareInfoBean> firmwareList = new ArrayList<>();
    private String deviceAddress;
    private String deviceName;
    private String firmwareVersion;
    private Boolean supportT = false;

    private RecyclerView recyclerView;
    private FirmwareInfoAdapter adapter;
    /*占位图*/
    private View loadingView;
    private View emptyView;
    private View errorView;

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.device_layout_fragment_firmware_history;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.device_firmware_list);
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceName = bundle.getString("device_name");
            deviceAddress = bundle.getString("device_address");
            firmwareVersion = bundle.getString("firmware_version");
            supportT = bundle.getBoolean("key_support_t", false);
            firmwareList.addAll((ArrayList<FirmwareInfoBean>) bundle.getSerializable("list"));
            Log.d("upgrade", "FirmwareMatchFragment mFirmwareRequestName:" + deviceName);
        } else {
            // Without arguments the activity is finished, but the setup below still runs with an
            // empty list.
            activity.finish();
        }
        recyclerView = findView(R.id.rv_content);
        adapter = new FirmwareInfoAdapter(true);
        // The placeholders are inflated against the RecyclerView's parent without being attached,
        // so they get its layout params and can later be set as the adapter's empty view.
        loadingView = getLayoutInflater().inflate(R.layout.base_layout_view_placeholder_loading, (ViewGroup) recyclerView.getParent(), false);
        emptyView = getLayoutInflater().inflate(R.layout.base_layout_view_placehoder_empty, (ViewGroup) recyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.base_layout_view_placehoder_error, (ViewGroup) recyclerView.getParent(), false);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Only child clicks are handled; the listener receives the clicked child view, not the
        // whole row.
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        adapter.setNewData(firmwareList);
    }


    private void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
        AnalyticsTracker.getInstance().trackEvent(getContext(), "Module_Upgrade_ClickUpgrade");
        // When the clicked child is itself tv_install, findViewById returns that same view.
        TextView mTvInstall = (TextView) view.findViewById(R.id.tv_install);
        mTvInstall.setText(R.string.tips_downloading);
        final FirmwareInfoBean bean = (FirmwareInfoBean) adapter1.getData().get(position);
        downloadFirmware(bean, mTvInstall);
    }

    private void downloadFirmware(final FirmwareInfoBean bean, final TextView mTvInstall) {
        // ConfigFileManager.download runs on the io scheduler, and its result comes back on the
        // main thread to update the views.
        Single.fromCallable(() -> ConfigFileManager.download(bean.url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SingleObserver<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs before the download starts, so the loading dialog is up
                        // for its whole duration.
                        showLoading(getString(R.string.downloading_firmware), false);
                    }

                    @Override
                    public void onSuccess(File file) {
                        hideLoading();
                        try {
                            // The file is stored on the bean so that FirmwareUpdateActivity.start
                            // receives it along with the bean.
                            bean.file = file;
                            //开始升级固件
                            mTvInstall.setText(R.string.upgrade);
                            FirmwareUpdateActivity.start(activity, bean, deviceName, deviceAddress, firmwareVersion, supportT);
                        } catch (Exception e) {
                            // If starting the update screen throws, the list gets the error
                            // placeholder and the button reads retry; another tap repeats the
                            // download.
                            adapter.setEmptyView(errorView);
                            mTvInstall.setText(R.string.retry);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        adapter.setEmptyView(errorView);
                        mTvInstall.setText(R.string.retry);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog if it is still showing when the view is torn down, then drops the
        // reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the page. The method returns true for every item, so no
        // other handler sees menu selections.
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        return true;
    }
}

/*
 * Asks for storage and location permissions and, once all three are granted, starts the device
 * manager and the SplashPresenter. As the SplashView, it subscribes to the advertise stream and
 * hands a valid ad to the host's showAd, or calls onSkip when the ad is null, invalid or the
 * stream fails. A denial that can still be explained opens a retry-or-exit dialog. A permanent
 * denial shows a toast and finishes the activity one second later.
 */
package com.tormeren.qiji.ui.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.util.RxUtils;
import com.tormeren.baseProvider.IDeviceManagerProvider;
import com.tormeren.data.bean.AdvertiseBean;
import com.tormeren.qiji.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

public class SplashFragment extends FZFragment implements SplashContract.SplashView {

    private SplashPresenter presenter;
    private SplashListener listener;
    /**
     * Counts the granted results in the current request round only; requestPermissions resets it
     * so a retry starts from zero.
     */
    private int grantedCount = 0;
    /**
     * requestEach emits one result per permission, so several denials in one round could each ask
     * for the dialog; this flag keeps it to one.
     */
    private boolean dialogShowing;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the presenter exists before requestPermissions
        // can use it.
        presenter = new SplashPresenter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SplashListener, or this cast throws ClassCastException.
        listener = (SplashListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestPermissions();
    }

    private void requestPermissions() {
        grantedCount = 0;
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(permission -> {
                    if (permission.granted) {
                        grantedCount++;
                        // 3 matches the number of permissions requested: if storage is granted
                        // twice but location is denied, the count stops at 2 and startup never
                        // runs, so this number must change if the list does.
                        if (grantedCount == 3) {
                            initDeviceManager();
                            presenter.start(getContext());
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDenied();
                    } else {
                        ToastUtil.show(getString(R.string.permission_denied_go_to_open));
                        // The finish is delayed by 1000 ms through the fragment's handler, so the
                        // toast appears first.
                        getHandler().postDelayed(() -> finishActivity(), 1000);
                    }
                }, this::onRequestError);
    }

    /**
     * A failure of the permission stream is treated like a denial that can be explained, and opens
     * the same dialog.
     */
    private void onRequestError(Throwable e) {
        showPermissionDenied();
    }

    private void finishActivity() {
        activity.finish();
    }

    private void showPermissionDenied() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed with Back, so the user must choose retry or exit.
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.stroage_permssion_denied);
        builder.setMessage(getString(R.string.storage_permission_notice));
        builder.setPositiveButton(android.R.string.ok, this::onRetryClick);
        builder.setNegativeButton(android.R.string.no, this::onExitClick);
        builder.create().show();
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogShowing = false;
        // Retry asks for all three permissions again with a fresh count.
        requestPermissions();
    }

    private void onExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogShowing = false;
        finishActivity();
    }

    @Override
    public void loadAdvertise() {
        SplashUtils.requestAdvertise(presenter);
    }

    @Override
    public void bindAdvertise(Observable<AdvertiseBean> observable) {
        observable.compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<AdvertiseBean>() {
                    @Override
                    public void onNext(AdvertiseBean adBean) {
                        // A null or invalid ad and a stream error both lead to onSkip, so the host
                        // receives onSkip or showAd for each emission and for each error.
                        if (adBean == null || !adBean.isValid()) {
                            listener.onSkip();
                        } else {
                            listener.showAd(adBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        listener.onSkip();
                    }
                });
    }

    /**
     * Looks up the device manager provider through its ARouter route and starts it with this
     * fragment's context.
     */
    private void initDeviceManager() {
        ((IDeviceManagerProvider) ARouter.getInstance().build("/device/provider")
                .navigation())
                .start(getContext());
    }

    /**
     * Must be implemented by the activity that hosts this fragment; see onAttach.
     */
    public interface SplashListener {
        void showAd(AdvertiseBean advertiseBean);

        void onSkip();
    }
}

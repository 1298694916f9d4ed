/*
 * Shows one splash ad with a countdown skip button and reports the outcome to the host activity
 * through AdListener. newInstance stores the ad as a parcelable argument, onCreate reads it back
 * and skips at once if it is missing or invalid, and onViewCreated wires the clicks, the logo and
 * a deferred image load. Each onStart runs the countdown, which skips on its last tick unless the
 * ad was clicked. onStop reports the ad id together with the click and skip flags.
 */
package com.tormeren.qiji.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.util.RxUtils;
import com.tormeren.report.EventReporter;
import com.tormeren.data.bean.AdvertiseBean;
import com.tormeren.qiji.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AdFragment extends FZFragment {

    private AdListener listener;
    private ImageView adImage;
    private ImageView logoImage;
    private TextView jumpText;
    private AdvertiseBean adBean;
    /**
     * Set by a tap on the image; it stops the countdown's auto-skip and is sent in the onStop
     * report.
     */
    private boolean adClicked;
    /**
     * Set only by a tap on the skip button; an automatic skip at the end of the countdown leaves
     * it false.
     */
    private boolean skipped;

    public static AdFragment newInstance(AdvertiseBean adBean) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putParcelable("ad_bean", adBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_ad;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AdListener, or this cast throws ClassCastException on
        // attach.
        listener = (AdListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setBackgroundDrawable(null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            adBean = bundle.getParcelable("ad_bean");
        }
        // A missing or invalid ad skips at once; the view is still created afterwards, and
        // without an ad it stays empty.
        if (adBean == null || !adBean.isValid()) {
            listener.onSkip();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adImage = findView(R.id.iv_ad);
        logoImage = findView(R.id.iv_logo);
        jumpText = findView(R.id.tv_jump);
        if (adBean == null) {
            return;
        }
        // Listeners are attached only when an ad exists; an ad that is present but invalid still
        // gets them, after onCreate has already called onSkip.
        adImage.setOnClickListener(this::onAdClick);
        jumpText.setOnClickListener(this::onSkipClick);
        logoImage.setVisibility(adBean.getHasLogo() == 1 ? View.VISIBLE : View.GONE);
        // Posting to the handler runs the Glide load after the current message, once the view
        // setup has returned.
        getHandler().post(this::loadAdImage);
    }

    private void onAdClick(View view) {
        adClicked = true;
        listener.onAdEvent(adBean.getType(), adBean.getData());
        // The click event goes to the host first, and then the whole activity is closed, not just
        // this fragment.
        activity.finish();
    }

    private void onSkipClick(View view) {
        skipped = true;
        listener.onSkip();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart builds a new subscription, so a fragment that stops and starts again counts
        // down from 3 again.
        startCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adBean != null) {
            // Runs on every stop, so one ad can be reported more than once if the fragment stops
            // repeatedly.
            EventReporter.reportAd(getContext(), adBean.getAdvertiseId(), adClicked, skipped);
        }
    }

    private void loadAdImage() {
        Glide.with(this).load(adBean.getLocalPath()).centerCrop().into(adImage);
    }

    // Ticks once per second, showing 3..0 on the skip button, then skips the ad
    private void startCountdown() {
        // interval emits 0,1,2,3 and map turns these into 4,3,2,1; onNext shows number minus 1,
        // that is 3,2,1,0, and number 1 arrives on the fourth tick, about four seconds in.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(4)
                .map(aLong -> 4 - aLong)
                .compose(bindToLifecycle())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<Long>() {

                    @Override
                    public void onNext(Long number) {
                        jumpText.setVisibility(View.VISIBLE);
                        jumpText.setText(getString(R.string.jump_s, number - 1));
                        // Only the last emission can trigger the skip, and a tap on the ad blocks
                        // it.
                        if (number == 1 && !adClicked) {
                            listener.onSkip();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The button stays hidden until the first tick, so for about one second
                        // there is no skip control.
                        jumpText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // After the fourth emission the stream completes and the skip text is
                        // hidden again.
                        jumpText.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Must be implemented by the activity that hosts this fragment; see onAttach.
     */
    public interface AdListener {
        void onAdEvent(int type, String data);
        void onSkip();
    }
}

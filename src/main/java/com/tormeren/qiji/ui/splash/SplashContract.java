package com.tormeren.qiji.ui.splash;

import com.tormeren.data.bean.AdvertiseBean;

import io.reactivex.Observable;

/**
 * The splash screen and its presenter.
 */
public interface SplashContract {

    interface SplashView {
        /** Asks for the splash ad. */
        void loadAdvertise();

        /** Shows the ad the stream delivers, or moves on when it delivers none. */
        void bindAdvertise(Observable<AdvertiseBean> observable);
    }
}

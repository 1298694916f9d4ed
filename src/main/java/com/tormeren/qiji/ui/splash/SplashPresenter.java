/*
 * Holds the splash view and, once start runs, the application context, which SplashUtils reads
 * back through the package-private getters; start must come first or getContext returns null.
 */
package com.tormeren.qiji.ui.splash;

import android.content.Context;

/**
 * Starts the splash screen's work once its permissions are granted.
 */
public class SplashPresenter {

    private final SplashContract.SplashView view;
    private Context context;

    public SplashPresenter(SplashContract.SplashView view) {
        this.view = view;
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
        view.loadAdvertise();
    }

    SplashContract.SplashView getView() {
        return view;
    }

    Context getContext() {
        return context;
    }
}

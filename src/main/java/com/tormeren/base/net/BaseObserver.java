package com.tormeren.base.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The observer of a request. The value goes to onSuccess; an error to onFailure with the
 * server's code for an {@link ApiException} and {@link #NETWORK_ERROR} for any other. onLoading
 * is true from the subscription to the end; onFinish comes last (isLast false after an error).
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public static final int NETWORK_ERROR = -101;

    @Override
    public void onSubscribe(Disposable d) {
        onLoading(true);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onLoading(false);
        if (e instanceof ApiException) {
            onFailure(e.getMessage(), ((ApiException) e).getCode());
        } else {
            onFailure("网络请求失败", NETWORK_ERROR);
        }
        onFinish(false);
    }

    @Override
    public void onComplete() {
        onLoading(false);
        onFinish(true);
    }

    public void onSuccess(T t) {
    }

    public void onFailure(String msg, int code) {
    }

    public void onLoading(boolean loading) {
    }

    public void onFinish(boolean isLast) {
    }
}

package com.tormeren.login;

import com.tormeren.base.net.ApiException;
import com.tormeren.data.LoginBaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The observer of an account request. A {@link LoginBaseResponse} with state 0 goes to
 * onSuccess; another state, or an {@link ApiException}, to onError with that code; any other
 * error to onError with {@link #LOCAL_ERROR}. onLoading is true from the subscription to the end.
 */
public abstract class LoginCallback<T> implements Observer<T> {

    public static final int LOCAL_ERROR = -1;

    public abstract void onSuccess(T t);

    public abstract void onError(String msg, int code);

    public void onLoading(boolean loading) {
    }

    @Override
    public void onSubscribe(Disposable d) {
        onLoading(true);
    }

    @Override
    public void onNext(T t) {
        if (t instanceof LoginBaseResponse && ((LoginBaseResponse<?>) t).state != LoginBaseResponse.SUCCESS) {
            onError(((LoginBaseResponse<?>) t).msg, ((LoginBaseResponse<?>) t).state);
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        onLoading(false);
        if (e instanceof ApiException) {
            onError(e.getMessage(), ((ApiException) e).getCode());
        } else {
            onError("网络请求失败", LOCAL_ERROR);
        }
    }

    @Override
    public void onComplete() {
        onLoading(false);
    }
}

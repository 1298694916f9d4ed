package com.tormeren.base.net;

/**
 * A {@link BaseObserver} that must take the value.
 */
public abstract class ApiObserver<T> extends BaseObserver<T> {

    @Override
    public abstract void onSuccess(T t);
}

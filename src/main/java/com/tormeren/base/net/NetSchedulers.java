package com.tormeren.base.net;

import com.tormeren.data.LoginBaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * The steps every request goes through.
 */
public final class NetSchedulers {

    private NetSchedulers() {
    }

    /** The scheduler requests are sent on. */
    public static Scheduler io() {
        return Schedulers.io();
    }

    /**
     * A {@link BaseResponse} or {@link LoginBaseResponse} whose code is not 0 becomes an
     * {@link ApiException} with its code and message; everything else passes unchanged.
     */
    public static <T> ObservableTransformer<T, T> handleResponse() {
        return upstream -> upstream.map(NetSchedulers::check);
    }

    /** {@link #handleResponse()}, then the response's data. */
    public static <T> ObservableTransformer<BaseResponse<T>, T> extractData() {
        return upstream -> upstream.map(NetSchedulers::check).map(response -> response.data);
    }

    /** An HTTP error status becomes an {@link ApiException} with that status. */
    public static <T> ObservableTransformer<T, T> commonTransformer() {
        return upstream -> upstream.onErrorResumeNext((Function<Throwable, ObservableSource<T>>) e ->
                Observable.error(e instanceof HttpException
                        ? new ApiException(((HttpException) e).code(), e.getMessage()) : e));
    }

    private static <T> T check(T value) {
        if (value instanceof BaseResponse && ((BaseResponse<?>) value).code != BaseResponse.SUCCESS) {
            throw new ApiException(((BaseResponse<?>) value).code, ((BaseResponse<?>) value).msg);
        }
        if (value instanceof LoginBaseResponse && ((LoginBaseResponse<?>) value).state != LoginBaseResponse.SUCCESS) {
            throw new ApiException(((LoginBaseResponse<?>) value).state, ((LoginBaseResponse<?>) value).msg);
        }
        return value;
    }
}

/*
 * Supplies a transformer for compose that subscribes upstream on the IO scheduler and delivers
 * items on the Android main thread.
 */
package com.tormeren.base.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    public static <T> ObservableTransformer<T, T> applyIo2MainSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

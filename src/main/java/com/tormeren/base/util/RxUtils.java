package com.tormeren.base.util;

import io.reactivex.android.b.a;
import io.reactivex.l;

public class RxUtils {

    public static <T> l<T, T> applyIo2MainSchedulers() {
        return observable -> observable.b(io.reactivex.e.a.b()).a(a.a());
    }
}

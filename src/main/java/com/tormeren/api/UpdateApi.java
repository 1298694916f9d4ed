package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.bean.UpdateInfoBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The newest release of an app (type "6": this app).
 */
public interface UpdateApi {

    @GET("update")
    Observable<BaseResponse<UpdateInfoBean>> getUpdateInfo(@Query("type") String type);
}

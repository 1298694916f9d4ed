package com.tormeren.api;

import com.google.gson.JsonArray;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.bean.AdvertiseBean;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.FirmwareInfoBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Firmware, the splash ad, the signed-in user's key configs kept on the server, and statistics.
 */
public interface ApiService {

    /** The device's firmware releases, newest first. */
    @GET("firmware")
    Observable<BaseResponse<List<FirmwareInfoBean>>> getFirmwareList(@Query("device") String deviceCode);

    @GET("ad")
    Observable<BaseResponse<AdvertiseBean>> getAdvertise();

    @GET("config/list")
    Observable<BaseResponse<List<CloudConfigBean>>> getCloudConfigs(@Query("pkg") String pkg);

    /** Stores a config file (its text) of a game; the answer holds its id and download url. */
    @FormUrlEncoded
    @POST("config/upload")
    Observable<BaseResponse<CloudConfigBean>> uploadConfig(@Field("pkg") String pkg, @Field("title") String title,
                                                           @Field("version") int version, @Field("content") String content);

    @FormUrlEncoded
    @POST("config/delete")
    Observable<BaseResponse<Object>> deleteConfig(@Field("id") int id);

    /** Statistics records, each {type, data}; the server keeps them. */
    @POST("statistics")
    Observable<BaseResponse<Object>> sendStatistics(@Body JsonArray records);
}

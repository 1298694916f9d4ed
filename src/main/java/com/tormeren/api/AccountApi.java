package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.data.bean.FZUserAccount;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Account requests. Phone numbers and passwords go encoded by RequestEncoder; the server keeps
 * the signed-in session in a cookie.
 */
public interface AccountApi {

    /** type "2": account (phone or nickname) and password. */
    @FormUrlEncoded
    @POST("account/login")
    Observable<LoginBaseResponse<FZUserAccount>> login(@Field("account") String account, @Field("password") String password,
                                                       @Field("type") String type, @Field("extra") String extra);

    /** loginType "1" QQ, "2" WeChat; an account with no uid has no phone bound yet. */
    @FormUrlEncoded
    @POST("account/third_login")
    Observable<LoginBaseResponse<FZUserAccount>> thirdPartyLogin(@Field("user") String userJson, @Field("login_type") String loginType);

    @FormUrlEncoded
    @POST("account/bind_phone")
    Observable<LoginBaseResponse<FZUserAccount>> bindPhone(@Field("phone") String phone, @Field("code") String code,
                                                           @Field("user") String userJson, @Field("login_type") String loginType);

    /** Sends an SMS code to the phone. */
    @FormUrlEncoded
    @POST("account/sms_code")
    Observable<LoginBaseResponse<Object>> getVerifyCode(@Field("phone") String phone, @Field("user") String userJson,
                                                        @Field("login_type") String loginType);

    @FormUrlEncoded
    @POST("account/sms_code")
    Observable<LoginBaseResponse<Object>> getVerifyCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("account/sms_code")
    Observable<LoginBaseResponse<Object>> getPhoneVerifyCode(@Field("phone") String phone, @Field("token") String verifyToken);

    @FormUrlEncoded
    @POST("account/register")
    Observable<LoginBaseResponse<Object>> register(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @FormUrlEncoded
    @POST("account/reset_password")
    Observable<LoginBaseResponse<Object>> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    /** State 0 when no account has the nickname yet. */
    @GET("account/check_nickname")
    Observable<LoginBaseResponse<Object>> checkNickname(@Query("nickname") String nickname);

    @FormUrlEncoded
    @POST("account/nickname")
    Observable<LoginBaseResponse<List<Object>>> updateNickname(@Field("token") String token, @Field("nickname") String nickname);

    /** kind "3": value is the avatar URL. */
    @FormUrlEncoded
    @POST("account/profile")
    Observable<LoginBaseResponse<Object>> updateProfile(@Field("token") String token, @Field("kind") String kind, @Field("value") String value);

    @POST("account/logout")
    Observable<BaseResponse<Object>> logout();
}

package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameVersionBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The game lists: their version, the packages with a key config channel, and all games.
 */
public interface GameApi {

    @GET("game/version")
    Observable<BaseResponse<GameVersionBean>> getGameVersion();

    @GET("game/channels")
    Observable<BaseResponse<List<GameChannelBean>>> getGameChannels();

    @GET("game/all")
    Observable<BaseResponse<List<AllGameBean>>> getAllGames();
}

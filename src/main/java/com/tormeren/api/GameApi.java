package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameInCat;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameVersionBean;
import com.tormeren.data.bean.SearchRecoBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The game lists: their version, the packages with a key config channel, all games, the games of
 * a category, one game and the
 * search recommendations.
 */
public interface GameApi {

    @GET("game/version")
    Observable<BaseResponse<GameVersionBean>> getGameVersion();

    @GET("game/channels")
    Observable<BaseResponse<List<GameChannelBean>>> getGameChannels();

    @GET("game/all")
    Observable<BaseResponse<List<AllGameBean>>> getAllGames();

    @GET("game/cat")
    Observable<BaseResponse<GameInCat>> getGamesInCat(@Query("id") String catId);

    @GET("game/detail")
    Observable<BaseResponse<GameBean>> getGameDetail(@Query("id") String gameId);

    /** The games recommended on the search screen. */
    @GET("game/reco")
    Observable<BaseResponse<List<SearchRecoBean>>> getSearchReco();
}

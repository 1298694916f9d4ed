package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Community requests: game sections, articles and config articles, likes, comments and the
 * signed-in user's permissions. imagesJson is the Gson list of the article's images; videoIndex
 * is the video's place among them (-1: none).
 */
public interface FavoriteArticleApi {

    @FormUrlEncoded
    @POST("community/like")
    Observable<BaseResponse<Object>> likeArticle(@Field("article_id") String articleId, @Field("uid") String uid, @Field("author_id") String authorId);

    @FormUrlEncoded
    @POST("community/comment")
    Observable<BaseResponse<Object>> sendComment(@Field("article_id") String articleId, @Field("author_id") String authorId, @Field("content") String content);
    @FormUrlEncoded
    @POST("community/article/publish")
    Observable<BaseResponse<Object>> publishArticle(@Field("strategy_id") int strategyId, @Field("title") String title, @Field("content") String content,
                                                    @Field("images") String imagesJson, @Field("video_file") String videoUrl,
                                                    @Field("video_img") String videoImg, @Field("video_index") int videoIndex);

    @FormUrlEncoded
    @POST("community/article/update")
    Observable<BaseResponse<Object>> updateArticle(@Field("id") String articleId, @Field("title") String title, @Field("content") String content,
                                                   @Field("images") String imagesJson, @Field("video_file") String videoUrl,
                                                   @Field("video_index") int videoIndex);

    /** Publishes the config cfgId as an article of the section strategyId. */
    @FormUrlEncoded
    @POST("community/config_article/share")
    Observable<BaseResponse<Object>> shareConfigArticle(@Field("uid") String uid, @Field("title") String title, @Field("cfg_id") String cfgId,
                                                        @Field("strategy_id") int strategyId, @Field("description") String description,
                                                        @Field("content") String content, @Field("images") String imagesJson,
                                                        @Field("video_file") String videoUrl, @Field("video_img") String videoImg,
                                                        @Field("game_name") String gameName, @Field("device") String device,
                                                        @Field("gamepad_type") String gamepadType, @Field("brand") String brand,
                                                        @Field("pkg") String pkg, @Field("video_index") int videoIndex);

    @FormUrlEncoded
    @POST("community/config_article/update")
    Observable<BaseResponse<Object>> updateConfigArticle(@Field("id") String articleId, @Field("title") String title, @Field("cfg_id") int cfgId,
                                                         @Field("strategy_id") String strategyId, @Field("description") String description,
                                                         @Field("content") String content, @Field("images") String imagesJson,
                                                         @Field("video_file") String videoUrl, @Field("video_index") int videoIndex);
}

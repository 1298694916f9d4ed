/*
 * Declares the community endpoints as a Retrofit interface. Each method turns its arguments into
 * query parameters for GET or form fields for POST (@FormUrlEncoded) and returns an RxJava
 * Observable of the server's BaseResponse wrapper, so no request is made until a caller
 * subscribes. Reads come first: sections, articles, likes and comments. The permission checks
 * follow, then the writes. The writes carry their media only as strings (a JSON text of images and
 * a video URL), so nothing is uploaded as a file through this interface.
 */
package com.tormeren.api;

import com.tormeren.base.net.BaseResponse;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.AuthBean;
import com.tormeren.data.bean.CommentDetailBean;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityGameCatList;
import com.tormeren.data.bean.MyFavoriteArticleBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Community requests: game sections, articles and config articles, likes, comments and the
 * signed-in user's permissions. imagesJson is the Gson list of the article's images; videoIndex
 * is the video's place among them (-1: none).
 */
public interface FavoriteArticleApi {

    /**
     * Takes no paging arguments; the whole section list comes back in one CommunityGameCatList.
     */
    @GET("community/game_cats")
    Observable<BaseResponse<CommunityGameCatList>> getGameCats();

    /**
     * One section, looked up by its numeric id rather than a string id as the article calls use.
     */
    @GET("community/game_cat")
    Observable<BaseResponse<CommunityGameCat>> getGameCat(@Query("id") int id);

    /** Published articles of a type in a section (strategyId 0: all) and tab (0: all), newest first; page from 1. */
    @GET("community/articles")
    Observable<BaseResponse<List<ArticleBean>>> getArticles(@Query("type") int type, @Query("strategy_id") int strategyId,
                                                            @Query("tab_id") int tabId, @Query("page") int page, @Query("size") int size);

    /** Published articles whose title or content holds the keyword, newest first; page from 1. */
    @GET("community/search")
    Observable<BaseResponse<List<ArticleBean>>> searchArticles(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /** The article of the id, or (no id) the help article of the device (deviceId: its short name). */
    @GET("community/article")
    Observable<BaseResponse<ArticleBean>> getArticleDetail(@Query("id") String communityMessageId, @Query("message_id") String messageId,
                                                           @Query("device_id") String deviceId);

    /**
     * Sends three string ids as form fields. The answer's data is an untyped Object, so callers
     * can only rely on the BaseResponse status.
     */
    @FormUrlEncoded
    @POST("community/like")
    Observable<BaseResponse<Object>> likeArticle(@Field("article_id") String articleId, @Field("uid") String uid, @Field("author_id") String authorId);

    /**
     * Paged by page and size like getArticles, but the answer is one MyFavoriteArticleBean object,
     * not a List.
     */
    @GET("community/my_likes")
    Observable<BaseResponse<MyFavoriteArticleBean>> getMyFavoriteArticles(@Query("uid") String uid, @Query("page") int page, @Query("size") int size);

    /**
     * One page of an article's comments, with size entries per page, wrapped in a single
     * CommentDetailBean.
     */
    @GET("community/comments")
    Observable<BaseResponse<CommentDetailBean>> getComments(@Query("article_id") String articleId, @Query("page") int page, @Query("size") int size);

    /**
     * Sends only the article, the author id and the text; there is no field for replying to
     * another comment.
     */
    @FormUrlEncoded
    @POST("community/comment")
    Observable<BaseResponse<Object>> sendComment(@Field("article_id") String articleId, @Field("author_id") String authorId, @Field("content") String content);

    /** May the signed-in user post this subject in the section; code 1: not signed in. */
    @GET("community/check_auth")
    Observable<BaseResponse<AuthBean>> checkAuth(@Query("strategy_id") int strategyId, @Query("subject") String subject);

    /**
     * Gives the same AuthBean answer as checkAuth, but keyed by free module and action strings
     * instead of a section id and subject.
     */
    @GET("community/check_permission")
    Observable<BaseResponse<AuthBean>> checkPermission(@Query("module") String module, @Query("action") String action);

    /**
     * Sends no article id, so each call creates a new article. images is one form field holding
     * JSON text, and the video goes as a URL plus its cover image.
     */
    @FormUrlEncoded
    @POST("community/article/publish")
    Observable<BaseResponse<Object>> publishArticle(@Field("strategy_id") int strategyId, @Field("title") String title, @Field("content") String content,
                                                    @Field("images") String imagesJson, @Field("video_file") String videoUrl,
                                                    @Field("video_img") String videoImg, @Field("video_index") int videoIndex);

    /**
     * Identifies the article by id and has no video_img field, so this call cannot change a
     * video's cover. Every listed field is sent on each call.
     */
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

    /**
     * Takes cfgId as an int and strategyId as a String, the reverse of shareConfigArticle's types,
     * so callers must convert. It also has no video_img, game, device or package fields.
     */
    @FormUrlEncoded
    @POST("community/config_article/update")
    Observable<BaseResponse<Object>> updateConfigArticle(@Field("id") String articleId, @Field("title") String title, @Field("cfg_id") int cfgId,
                                                         @Field("strategy_id") String strategyId, @Field("description") String description,
                                                         @Field("content") String content, @Field("images") String imagesJson,
                                                         @Field("video_file") String videoUrl, @Field("video_index") int videoIndex);
}

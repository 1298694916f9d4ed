package com.tormeren.community;

import com.tormeren.api.AccountApi;
import com.tormeren.api.ApiService;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.standin.BackendServer;

/**
 * Test data put on the backend stand-in through the app's own API: a signed-in author and the
 * articles they publish.
 */
class CommunityBackend {

    private static int users;

    static FavoriteArticleApi api() {
        return ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class);
    }

    /**
     * Registers a new user and signs in (the session cookie stays with ApiClient). The stand-in keeps
     * every number registered in the run, so these are numbered apart (1391000xxxx) from the fixed
     * numbers that the login tests register later.
     */
    static FZUserAccount signIn() {
        BackendServer.start();
        String phone = "1391000" + String.format("%04d", users++);
        AccountApi account = ApiClient.getInstance().getRetrofit().create(AccountApi.class);
        account.getVerifyCode(RequestEncoder.encodePhone(phone)).blockingFirst();
        account.register(RequestEncoder.encodePhone(phone), BackendServer.smsCode(phone), RequestEncoder.encodePassword("secret88")).blockingFirst();
        return account.login(RequestEncoder.encodePhone(phone), RequestEncoder.encodePassword("secret88"), "2", "")
                .compose(NetSchedulers.handleResponse()).blockingFirst().data;
    }

    static void publish(int strategyId, String title) {
        api().publishArticle(strategyId, title, title + "的正文", "[]", "", "", -1)
                .compose(NetSchedulers.handleResponse()).blockingFirst();
    }

    /** Uploads a config of the signed-in user and shares it as a config article. */
    static void shareConfig(int strategyId, String title, String pkg, String content) {
        CloudConfigBean config = ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .uploadConfig(pkg, title, 1, content).compose(NetSchedulers.extractData()).blockingFirst();
        api().shareConfigArticle("", title, String.valueOf(config.id), strategyId, "亮点", "介绍", "[]", "", "",
                "游戏", "WASP2", "1", "brand", pkg, -1).compose(NetSchedulers.handleResponse()).blockingFirst();
    }
}

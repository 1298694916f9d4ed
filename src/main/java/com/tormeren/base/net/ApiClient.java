package com.tormeren.base.net;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tormeren.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client. The server it talks to is the setting {@link #BASE_URL_KEY}
 * (a system property, default {@link #DEFAULT_BASE_URL}); it is read on every getRetrofit(), so
 * the start and the tests point the app at the server they run on this machine. The server's
 * session cookie is kept for the later requests; after a restart, the saved account's token is sent in its place.
 */
public class ApiClient {

    public static final String BASE_URL_KEY = "tormeren.api.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static final ApiClient INSTANCE = new ApiClient();

    /** Leaves out local files (FirmwareInfoBean.file): they are never sent or answered. */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz == File.class;
        }
    }).create();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new SessionCookies()).build();
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL);
    }

    public synchronized Retrofit getRetrofit() {
        HttpUrl baseUrl = HttpUrl.get(getBaseUrl());
        if (retrofit == null || !retrofit.baseUrl().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public Gson getGson() {
        return gson;
    }

    /** The cookies the server set, by name, until they expire. */
    private static class SessionCookies implements CookieJar {

        private final Map<String, Cookie> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                cookies.put(cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> valid = new ArrayList<>();
            for (Cookie cookie : cookies.values()) {
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    valid.add(cookie);
                }
            }
            String token = UserSession.getInstance().getToken();
            if (token != null && valid.stream().noneMatch(cookie -> cookie.name().equals("token"))) {
                valid.add(new Cookie.Builder().name("token").value(token).hostOnlyDomain(url.host()).build());
            }
            return valid;
        }
    }
}

package com.tormeren.base.net;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client. The server it talks to is the setting {@link #BASE_URL_KEY}
 * (a system property, default {@link #DEFAULT_BASE_URL}); it is read on every getRetrofit(), so
 * the start and the tests point the app at the server they run on this machine.
 */
public class ApiClient {

    public static final String BASE_URL_KEY = "tormeren.api.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static final ApiClient INSTANCE = new ApiClient();

    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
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
}

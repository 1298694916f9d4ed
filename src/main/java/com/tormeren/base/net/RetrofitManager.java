package com.tormeren.base.net;

/**
 * The client under the name the questionnaire uses: the same {@link ApiClient}.
 */
public class RetrofitManager {

    public static ApiClient getInstance() {
        return ApiClient.getInstance();
    }
}

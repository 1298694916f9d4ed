package com.tormeren.base.net;

/**
 * The client under the name the firmware screens use: the same {@link ApiClient}.
 */
public class NetClient {

    public static ApiClient getInstance() {
        return ApiClient.getInstance();
    }
}

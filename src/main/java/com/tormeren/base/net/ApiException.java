package com.tormeren.base.net;

/**
 * An error the server answered, or an HTTP error status: its code and message.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

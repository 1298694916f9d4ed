package com.tormeren.base.net;

/**
 * The server's answer: code 0 is success, any other code an error described by msg.
 */
public class BaseResponse<T> {

    public static final int SUCCESS = 0;

    public int code;
    public String msg;
    public T data;
}

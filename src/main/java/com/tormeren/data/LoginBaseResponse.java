package com.tormeren.data;

/**
 * The account server's answer: state 0 is success, any other state an error described by msg.
 */
public class LoginBaseResponse<T> {

    public static final int SUCCESS = 0;

    public int state;
    public String msg;
    public T data;
}
